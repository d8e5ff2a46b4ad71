/*
 * Predicate over strings that matches when the input contains a fixed character sequence.
 */
package ch.e2e.functors;

public class ContainsPredicate implements Predicate<String>
{
    private final CharSequence object;

    public ContainsPredicate(CharSequence object)
    {
        this.object = object;
    }

    public static ContainsPredicate newPredicate(CharSequence object)
    {
        if (object == null)
        {
            throw new IllegalArgumentException("Argument 'object' must not be null.");
        }

        return new ContainsPredicate(object);
    }
    
    @Override
    public boolean evaluate(String object)
    {
        // A null input gives false. String.contains throws on a null sequence, which newPredicate
        // rules out but the constructor does not.
        return object != null && object.contains(getObject());
    }

    public CharSequence getObject()
    {
        return object;
    }
}
