/*
 * Predicate that first maps its input through a transformer and then tests the mapped value with
 * another predicate. This lets a value test run on a property derived from the input. newPredicate
 * requires both parts, while the constructor stores them unchecked.
 */
package ch.e2e.functors;

public class TransformedPredicate<T, U> implements Predicate<T>
{
    private final Predicate<? super U> predicate;

    private final Transformer<? super T, ? extends U> transformer;

    public TransformedPredicate(Transformer<? super T, ? extends U> transformer, Predicate<? super U> predicate)
    {
        this.predicate = predicate;
        this.transformer = transformer;
    }

    public static <T, U> TransformedPredicate<T, U> newPredicate(Transformer<? super T, ? extends U> transformer,
        Predicate<? super U> predicate)
    {
        if (predicate == null)
        {
            throw new IllegalArgumentException("Argument 'predicate' must not be null.");
        }
        if (transformer == null)
        {
            throw new IllegalArgumentException("Argument 'transformer' must not be null.");
        }

        return new TransformedPredicate<T, U>(transformer, predicate);
    }

    @Override
    public boolean evaluate(T object)
    {
        // The transformer's result is passed on even when null, so the inner predicate decides how
        // null is treated. For example, InvokerTransformer returns null on failure, and
        // GreaterThanPredicate then answers false.
        U transformedObject = transformer.transform(object);
        return predicate.evaluate(transformedObject);
    }
}
