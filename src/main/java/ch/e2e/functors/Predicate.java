package ch.e2e.functors;

/**
 * Predicate is an interface which defines a predicate which returns true or false if an object matches or not.
 */
public interface Predicate<T>
{
    /**
     * Check if a given object matches the predicate.
     * @param object which should be checked.
     * @return true if the object matches the predicate, false otherwise.
     */
    boolean evaluate(T object);
}
