/*
 * Tests TransactionService, which runs a handler with given data and reports start, end or failure
 * to a listener passed to execute and to listeners registered globally. Each test records
 * callbacks as strings in calls and waits on the one-shot done latch; whichever party hears of the
 * transaction last counts it down. Listeners, the error handler and the default exception handler
 * are static state, so removeListeners drains the event thread and unregisters or clears each of
 * them after every test. The expected strings fix the order of callbacks, on which thread the end
 * is delivered, where a failure stops once consumed, and where exceptions thrown by listeners go.
 */
package ch.e2e.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

public class TransactionServiceTest {

    /**
     * Callbacks arrive on the event thread and on worker threads while the test thread reads the
     * list.
     */
    private final List<String> calls = new CopyOnWriteArrayList<String>();
    /**
     * A count of one: the first countdown releases the waiting test, so only the last expected
     * callback should count down.
     */
    private final CountDownLatch done = new CountDownLatch(1);

    /**
     * Records start, end and failure under its name. The end entry notes the result and whether it
     * arrived on the event dispatch thread.
     */
    class Listener extends TransactionAdapter {
        final String name;
        boolean consume;
        Listener(String name) { this.name = name; }
        public void transactionStart(TransactionEvent event) { calls.add(name + " start"); }
        public void transactionEnd(TransactionEvent event) {
            calls.add(name + " end " + event.getResult() + (SwingUtilities.isEventDispatchThread() ? " on event thread" : ""));
        }
        public void transactionFailed(TransactionException exception) {
            calls.add(name + " failed " + exception.getTargetException().getMessage());
            // With consume set, the test expects listeners after this one not to hear the failure.
            exception.setConsumed(consume);
        }
    }

    /** Called last of all: counts the transaction down. */
    class ErrorHandler implements TransactionErrorHandler, TransactionExceptionHandler {
        public void transactionFailed(TransactionException exception) {
            calls.add("handler failed");
            done.countDown();
        }
        public void transactionError(TransactionException exception) {
            calls.add("handler error " + exception.getTargetException().getMessage());
            done.countDown();
        }
    }

    /**
     * Added after the other listeners so its end comes after theirs and releases the test; it
     * records nothing itself.
     */
    class Last extends TransactionAdapter {
        public void transactionEnd(TransactionEvent event) { done.countDown(); }
    }

    /**
     * The listeners this test registered, so removeListeners can unregister them from the static
     * registry.
     */
    private final List<TransactionListener> added = new CopyOnWriteArrayList<TransactionListener>();

    private void add(TransactionListener listener) {
        TransactionService.addTransactionListener(listener);
        added.add(listener);
    }

    @After
    public void removeListeners() throws Exception {
        // let the event thread finish this test's events before the next test sets its handlers
        SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
        for (TransactionListener listener : added) {
            TransactionService.removeTransactionListener(listener);
        }
        // Both handlers are static and shared by all tests, so each is reset after every test.
        TransactionService.setErrorHandler(null);
        TransactionService.setDefaultExceptionHandler(null);
    }

    private void execute(TransactionHandler handler) throws InterruptedException {
        // The own listener is passed per call and is expected to be told before the registered
        // ones.
        TransactionService.execute("data", handler, new Listener("own"));
        // The 10-second bound makes a missing countdown fail the test instead of hanging it.
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void listenersHearStartAndTheResultOnTheEventThread() throws Exception {
        final Thread caller = Thread.currentThread();
        Listener removed = new Listener("removed");
        add(new Listener("first"));
        add(removed);
        add(new Listener("second"));
        add(new Last());
        // Removed before execute, so "removed" must not appear in the calls at all.
        TransactionService.removeTransactionListener(removed);
        execute(new TransactionHandler() {
            public Object doTransaction(Object data) {
                // The suffix appears only if the handler ran neither on the test thread nor on the
                // event thread, which shows that execute runs it on a thread of its own.
                return data + (Thread.currentThread() != caller && !SwingUtilities.isEventDispatchThread() ? " in own thread" : "");
            }
        });
        // Registered listeners are heard in the order they were added, after the own listener;
        // every end arrives on the event thread.
        assertEquals("[own start, first start, second start, own end data in own thread on event thread, "
            + "first end data in own thread on event thread, second end data in own thread on event thread]", calls.toString());
    }

    @Test
    public void overlappingTransactionsKeepTheirOwnListenerAndResult() throws Exception {
        final CountDownLatch fastEnded = new CountDownLatch(1);
        TransactionService.execute("slow data", new TransactionHandler() {
            public Object doTransaction(Object data) throws InterruptedException {
                // The slow handler blocks until the fast transaction has ended, which forces the
                // fast end to come first.
                fastEnded.await(10, TimeUnit.SECONDS);
                return data;
            }
        }, new Listener("slow") {
            public void transactionEnd(TransactionEvent event) {
                super.transactionEnd(event);
                done.countDown();
            }
        });
        TransactionService.execute("fast data", new TransactionHandler() {
            public Object doTransaction(Object data) { return data; }
        }, new Listener("fast") {
            public void transactionEnd(TransactionEvent event) {
                super.transactionEnd(event);
                fastEnded.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Both starts come in call order, and each end carries its own data, so overlapping runs
        // do not mix up listeners or results.
        assertEquals("[slow start, fast start, fast end fast data on event thread, slow end slow data on event thread]",
            calls.toString());
    }

    @Test
    public void failureReachesListenersUntilConsumed() throws Exception {
        add(new Listener("first"));
        Listener consuming = new Listener("consuming");
        consuming.consume = true;
        add(consuming);
        add(new Listener("later"));
        // Set so the test can show the default handler is skipped once a listener consumes the
        // failure.
        TransactionService.setDefaultExceptionHandler(new TransactionExceptionHandler() {
            public void transactionFailed(TransactionException exception) { calls.add("default failed"); }
        });
        TransactionService.setErrorHandler(new ErrorHandler());
        final IllegalStateException failure = new IllegalStateException("broken");
        execute(new TransactionHandler() {
            // The unchecked exception is expected to reach listeners as the target exception of a
            // TransactionException.
            public Object doTransaction(Object data) { throw failure; }
        });
        // "later" hears the start but not the failure, and "default failed" never appears; the
        // error handler's transactionFailed comes last.
        assertEquals("[own start, first start, consuming start, later start, own failed broken, first failed broken, "
            + "consuming failed broken, handler failed]", calls.toString());
    }

    @Test
    public void unconsumedFailureReachesTheDefaultExceptionHandler() throws Exception {
        final TransactionException[] failed = new TransactionException[1];
        TransactionService.setDefaultExceptionHandler(new TransactionExceptionHandler() {
            public void transactionFailed(TransactionException exception) {
                failed[0] = exception;
                done.countDown();
            }
        });
        final Exception failure = new Exception("checked");
        TransactionHandler handler = new TransactionHandler() {
            // A checked exception is expected to reach the default handler unwrapped as the
            // target.
            public Object doTransaction(Object data) throws Exception { throw failure; }
        };
        execute(handler);
        assertSame(failure, failed[0].getTargetException());
        assertSame(handler, failed[0].getTransactionHandler());
        // No listener consumed it, which is why the default handler got it.
        assertFalse(failed[0].isConsumed());
    }

    @Test
    public void throwingListenerReachesTheErrorHandler() throws Exception {
        add(new TransactionAdapter() {
            // Throws from the end callback to show that listener exceptions go to the error
            // handler.
            public void transactionEnd(TransactionEvent event) { throw new IllegalStateException("listener broke"); }
        });
        TransactionService.setErrorHandler(new ErrorHandler());
        execute(new TransactionHandler() {
            public Object doTransaction(Object data) { return "result"; }
        });
        // Only the own listener and the error handler are heard; the error handler gets the
        // listener's exception through transactionError and counts down.
        assertEquals("[own start, own end result on event thread, handler error listener broke]", calls.toString());
    }

    @Test
    public void listenerThrowingOnFailureReachesTheErrorHandler() throws Exception {
        add(new TransactionAdapter() {
            public void transactionFailed(TransactionException exception) {
                throw new IllegalStateException("listener broke on failure");
            }
        });
        TransactionService.setErrorHandler(new ErrorHandler());
        execute(new TransactionHandler() {
            public Object doTransaction(Object data) { throw new IllegalArgumentException("negative total -2"); }
        });
        // The own listener sees the handler's failure, and the exception from the registered
        // listener then reaches the error handler through transactionError.
        assertEquals("[own start, own failed negative total -2, handler error listener broke on failure]", calls.toString());
    }
}
