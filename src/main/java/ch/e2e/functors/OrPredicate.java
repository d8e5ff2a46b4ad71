/*
 * Predicate that holds when at least one wrapped predicate holds. It checks them in iteration
 * order and returns true at the first match.
 */
package ch.e2e.functors;

public class OrPredicate<T> extends CompositePredicate<T>
{
    public OrPredicate(Iterable<? extends Predicate<? super T>> predicates)
    {
        super(predicates);
    }

    public OrPredicate(Predicate<? super T> ... predicates)
    {
        super(predicates);
    }

    /**
     * The factories reject a null collection or array, while the public constructors pass it on
     * unchecked.
     */
    public static <T> OrPredicate<T> newPredicate(Iterable<? extends Predicate<? super T>> predicates)
    {
        if (predicates == null)
        {
            throw new IllegalArgumentException("Argument 'predicates' must not be null.");
        }

        return new OrPredicate<T>(predicates);
    }

    public static <T> OrPredicate<T> newPredicate(Predicate<? super T> ... predicates)
    {
        if (predicates == null)
        {
            throw new IllegalArgumentException("Argument 'predicates' must not be null.");
        }

        return new OrPredicate<T>(predicates);
    }

    @Override
    public boolean evaluate(T object)
    {
        for (Predicate<? super T> predicate : getPredicates())
        {
            if (predicate.evaluate(object))
            {
                // The first match ends the loop, so later predicates are not evaluated for that
                // input.
                return true;
            }
        }

        // Reached only when nothing matched, which includes an empty collection, so OR of no
        // predicates is false.
        return false;
    }
}
