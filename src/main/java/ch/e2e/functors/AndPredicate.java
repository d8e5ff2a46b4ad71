/*
 * Predicate that holds only when every wrapped predicate holds. It checks them in the collection's
 * iteration order and stops at the first one that fails.
 */
package ch.e2e.functors;

public class AndPredicate<T> extends CompositePredicate<T>
{
    public AndPredicate(Iterable<? extends Predicate<? super T>> predicates)
    {
        super(predicates);
    }

    public AndPredicate(Predicate<? super T> ... predicates)
    {
        super(predicates);
    }

    /**
     * The factories reject a null collection or array, while the public constructors pass it on
     * unchecked.
     */
    public static <T> AndPredicate<T> newPredicate(Iterable<? extends Predicate<? super T>> predicates)
    {
        if (predicates == null)
        {
            throw new IllegalArgumentException("Argument 'predicates' must not be null.");
        }

        return new AndPredicate<T>(predicates);
    }

    public static <T> AndPredicate<T> newPredicate(Predicate<? super T> ... predicates)
    {
        if (predicates == null)
        {
            throw new IllegalArgumentException("Argument 'predicates' must not be null.");
        }

        return new AndPredicate<T>(predicates);
    }

    @Override
    public boolean evaluate(T object)
    {
        for (Predicate<? super T> predicate : getPredicates())
        {
            // The first failing predicate ends the loop, so later predicates are not evaluated for
            // that input.
            if (!predicate.evaluate(object))
            {
                return false;
            }
        }

        // An empty collection reaches this line directly, so an AND of no predicates is true.
        return true;
    }
}
