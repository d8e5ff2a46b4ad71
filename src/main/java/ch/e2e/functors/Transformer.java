/*
 * Maps one input of type T to a result of type R.
 */
package ch.e2e.functors;

public interface Transformer<T, R>
{
    R transform(T object);
}
