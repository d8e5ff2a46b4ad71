/*
 * Checks that the predicate and transformer factories compose into working tests on values. A
 * transformed predicate first calls a named method on the input by reflection and then tests that
 * method's result. The and, or and none predicates combine other predicates. Comparisons are
 * strict and give false for null input. The reflective transformer returns null instead of
 * throwing. Every factory refuses null or mismatched arguments with IllegalArgumentException.
 */
package ch.e2e.functors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.Test;

public class FunctorsTest {

    @SuppressWarnings("unchecked")
    @Test
    public void combinesPredicatesOnTransformedValues() {
        // Calls length() on the string and passes the Integer result to a strict greater-than-3
        // test, so "abcd" (4) matches and "abc" (3) does not.
        Predicate<String> longerThanThree = TransformedPredicate.newPredicate(
            InvokerTransformer.<String, Integer>newTransformer("length"), GreaterThanPredicate.newPredicate(3));
        // Calls startsWith with one String parameter type and the argument "a", then compares the
        // Boolean result with TRUE.
        Predicate<String> startsWithA = TransformedPredicate.newPredicate(
            InvokerTransformer.<String, Boolean>newTransformer("startsWith", new Class<?>[] {String.class}, new Object[] {"a"}),
            EqualPredicate.newPredicate(Boolean.TRUE));
        // All three must hold: "abcd" passes each test, "abc" fails only the length test, and
        // "bcde" has length 4 and contains "c" but does not start with "a".
        Predicate<String> and = AndPredicate.newPredicate(longerThanThree, startsWithA, ContainsPredicate.newPredicate("c"));
        assertTrue(and.evaluate("abcd"));
        assertFalse(and.evaluate("abc"));
        assertFalse(and.evaluate("bcde"));

        // The list form of the factory: "a" matches through startsWith and "x" through equality.
        Predicate<String> or = OrPredicate.newPredicate(Arrays.asList(startsWithA, EqualPredicate.newPredicate("x")));
        assertTrue(or.evaluate("a"));
        assertTrue(or.evaluate("x"));
        assertFalse(or.evaluate("y"));
        // An or with no predicates gives false, while the empty and below gives true.
        assertFalse(OrPredicate.<String>newPredicate().evaluate("a"));

        // True only when neither predicate matches, so "x" is rejected by the equality test.
        Predicate<String> none = NonePredicate.newPredicate(startsWithA, EqualPredicate.newPredicate("x"));
        assertTrue(none.evaluate("y"));
        assertFalse(none.evaluate("x"));
        assertTrue(AndPredicate.newPredicate(Collections.<Predicate<String>>emptyList()).evaluate("a"));

        // The constant predicates ignore their input, null included.
        assertTrue(TruePredicate.newPredicate().evaluate(null));
        assertFalse(FalsePredicate.newPredicate().evaluate("a"));
    }

    @Test
    public void comparesStrictlyAndTreatsNullAsNoMatch() {
        // Strict comparison: 5 is not less than 5, and a null value gives false rather than an
        // exception.
        assertTrue(LessThanPredicate.newPredicate(5).evaluate(3));
        assertFalse(LessThanPredicate.newPredicate(5).evaluate(5));
        assertFalse(LessThanPredicate.newPredicate(5).evaluate(null));
        assertTrue(GreaterThanPredicate.newPredicate(5).evaluate(7));
        assertFalse(GreaterThanPredicate.newPredicate(5).evaluate(5));
        assertFalse(GreaterThanPredicate.newPredicate(5).evaluate(null));
        assertFalse(EqualPredicate.newPredicate("a").evaluate(null));
        assertFalse(ContainsPredicate.newPredicate("a").evaluate(null));
    }

    @Test
    public void invokerTransformerGivesNullForMissingOrFailingMethods() {
        // A method that does not exist, a null target, and charAt(9) on "a" (which throws out of
        // range) all come back as null.
        assertNull(InvokerTransformer.newTransformer("missing").transform("a"));
        assertNull(InvokerTransformer.newTransformer("length").transform(null));
        assertNull(InvokerTransformer.newTransformer("charAt", new Class<?>[] {int.class}, new Object[] {9}).transform("a"));
        // charAt(1) on "ab" gives 'b', boxed as a Character and compared as an object.
        assertEquals('b', InvokerTransformer.newTransformer("charAt", new Class<?>[] {int.class}, new Object[] {1}).transform("ab"));
    }

    /**
     * Passes only when the factory throws IllegalArgumentException. If the call returns, fail()
     * throws AssertionError, and any other exception propagates and fails the test.
     */
    private static void refused(Callable<?> factory) throws Exception {
        try {
            factory.call();
            fail();
        } catch (IllegalArgumentException e) {
            // refused
        }
    }

    @Test
    public void factoriesRefuseNullAndMismatchedArguments() throws Exception {
        // The casts pick the Iterable or the array overload, because a bare null would be
        // ambiguous between them.
        refused(() -> AndPredicate.newPredicate((Iterable<Predicate<Object>>) null));
        refused(() -> OrPredicate.newPredicate((Predicate<Object>[]) null));
        refused(() -> NonePredicate.newPredicate((Iterable<Predicate<Object>>) null));
        refused(() -> EqualPredicate.newPredicate(null));
        refused(() -> LessThanPredicate.newPredicate((Integer) null));
        refused(() -> GreaterThanPredicate.newPredicate((Integer) null));
        refused(() -> ContainsPredicate.newPredicate(null));
        refused(() -> TransformedPredicate.newPredicate(null, TruePredicate.newPredicate()));
        refused(() -> TransformedPredicate.newPredicate(InvokerTransformer.newTransformer("length"), null));
        refused(() -> InvokerTransformer.newTransformer(null));
        // The parameter-type and argument arrays must both be present and of equal length, so one
        // int type with zero arguments is refused.
        refused(() -> InvokerTransformer.newTransformer("charAt", new Class<?>[] {int.class}, new Object[0]));
        refused(() -> InvokerTransformer.newTransformer("charAt", new Class<?>[] {int.class}, null));
        refused(() -> InvokerTransformer.newTransformer("charAt", null, new Object[] {1}));
    }
}
