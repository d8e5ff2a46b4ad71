/*
 * Predicate that holds only when none of the wrapped predicates holds. It checks them in iteration
 * order and returns false at the first one that matches.
 */
package ch.e2e.functors;

public class NonePredicate<T> extends CompositePredicate<T>
{
    public NonePredicate(Iterable<? extends Predicate<? super T>> predicates)
    {
        super(predicates);
    }

    public NonePredicate(Predicate<? super T> ... predicates)
    {
        super(predicates);
    }

    /**
     * The factories reject a null collection or array, while the public constructors pass it on
     * unchecked.
     */
    public static <T> NonePredicate<T> newPredicate(Iterable<? extends Predicate<? super T>> predicates)
    {
        if (predicates == null)
        {
            throw new IllegalArgumentException("Argument 'predicates' must not be null.");
        }

        return new NonePredicate<T>(predicates);
    }

    public static <T> NonePredicate<T> newPredicate(Predicate<? super T> ... predicates)
    {
        if (predicates == null)
        {
            throw new IllegalArgumentException("Argument 'predicates' must not be null.");
        }

        return new NonePredicate<T>(predicates);
    }

    @Override
    public boolean evaluate(T object)
    {
        for (Predicate<? super T> predicate : getPredicates())
        {
            if (predicate.evaluate(object))
            {
                // One matching predicate is enough to reject the input, and the rest are skipped.
                return false;
            }
        }

        // An empty collection reaches this line directly, so NONE of no predicates is true.
        return true;
    }
}
