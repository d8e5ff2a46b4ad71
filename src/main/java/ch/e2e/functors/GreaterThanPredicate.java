/*
 * Predicate that matches inputs ordered after a fixed reference value by compareTo.
 */
package ch.e2e.functors;

public class GreaterThanPredicate<T extends Comparable<T>> extends AbstractPredicate<T>
{
    public GreaterThanPredicate(T object)
    {
        super(object);
    }

    public static <T extends Comparable<T>> GreaterThanPredicate<T> newPredicate(T object)
    {
        if (object == null)
        {
            throw new IllegalArgumentException("Argument 'object' must not be null.");
        }

        return new GreaterThanPredicate<T>(object);
    }

    @Override
    public boolean evaluate(T object)
    {
        // With reference 5 and input 7, compareTo gives a negative value, so 7 matches. Null
        // inputs never match.
        return object != null && getObject().compareTo(object) < 0;
    }
}
