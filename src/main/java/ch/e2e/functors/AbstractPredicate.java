/*
 * Base for predicates that test each input against one fixed reference object, which subclasses
 * read through getObject.
 */
package ch.e2e.functors;

public abstract class AbstractPredicate<T> implements Predicate<T>
{
    private final T object;

    public AbstractPredicate(T object)
    {
        this.object = object;
    }
    
    public T getObject()
    {
        return object;
    }
}
