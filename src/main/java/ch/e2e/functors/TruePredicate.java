/*
 * Stateless predicate that accepts every input, so newPredicate returns one shared private
 * INSTANCE.
 */
package ch.e2e.functors;

public class TruePredicate implements Predicate
{
    private static final TruePredicate INSTANCE = new TruePredicate();
    
    public static TruePredicate newPredicate()
    {
        return INSTANCE;
    }

    @Override
    public boolean evaluate(Object object)
    {
        return true;
    }
}
