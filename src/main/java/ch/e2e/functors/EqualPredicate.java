/*
 * Predicate that matches inputs equal to a fixed reference object.
 */
package ch.e2e.functors;

public class EqualPredicate<T> extends AbstractPredicate<T>
{
    public EqualPredicate(T object)
    {
        super(object);
    }

    public static <T> EqualPredicate<T> newPredicate(T object)
    {
        if (object == null)
        {
            throw new IllegalArgumentException("Argument 'object' must not be null.");
        }
        
        return new EqualPredicate<T>(object);
    }

    @Override
    public boolean evaluate(T object)
    {
        // equals is called on the stored reference, so a null input reaches equals as its argument
        // and is never dereferenced here.
        return getObject().equals(object);
    }
}
