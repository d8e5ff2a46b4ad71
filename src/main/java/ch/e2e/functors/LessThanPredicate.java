/*
 * Predicate that matches inputs ordered before a fixed reference value by compareTo.
 */
package ch.e2e.functors;

public class LessThanPredicate<T extends Comparable<T>> extends AbstractPredicate<T>
{
    public LessThanPredicate(T object)
    {
        super(object);
    }

    public static <T extends Comparable<T>> LessThanPredicate<T> newPredicate(T object)
    {
        if (object == null)
        {
            throw new IllegalArgumentException("Argument 'object' must not be null.");
        }

        return new LessThanPredicate<T>(object);
    }

    @Override
    public boolean evaluate(T object)
    {
        // With reference 5 and input 3, compareTo gives a positive value, so 3 matches. Null
        // inputs never match.
        return object != null && getObject().compareTo(object) > 0;
    }
}
