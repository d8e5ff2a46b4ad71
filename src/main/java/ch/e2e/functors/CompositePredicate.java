/*
 * Base for predicates built from a group of other predicates, which subclasses walk on each
 * evaluate through getPredicates. The varargs constructor wraps the array with Arrays.asList, a
 * fixed-size list view backed by that array.
 */
package ch.e2e.functors;

import java.util.Arrays;

public abstract class CompositePredicate<T> implements Predicate<T>
{
    private final Iterable<? extends Predicate<? super T>> predicates;

    public CompositePredicate(Iterable<? extends Predicate<? super T>> predicates)
    {
        this.predicates = predicates;
    }

    public CompositePredicate(Predicate<? super T> ... predicates)
    {
        this(Arrays.asList(predicates));
    }

    public Iterable<? extends Predicate<? super T>> getPredicates()
    {
        return predicates;
    }
}
