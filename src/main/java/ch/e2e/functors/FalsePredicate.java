/*
 * Stateless predicate that rejects every input, so newPredicate returns the single shared
 * INSTANCE.
 */
package ch.e2e.functors;

public class FalsePredicate implements Predicate
{
    public static final FalsePredicate INSTANCE = new FalsePredicate();
    
    public static FalsePredicate newPredicate()
    {
        return INSTANCE;
    }

    @Override
    public boolean evaluate(Object object)
    {
        return false;
    }
}
