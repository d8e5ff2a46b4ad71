/*
 * Combines TransactionListeners through the EventMulticaster base helpers, so that one listener
 * reference fans events out to every registered listener. Start and end events are forwarded to
 * both sides without condition. Failure forwarding stops once a listener consumes the exception.
 */
package ch.e2e.transaction;

import ch.e2e.event.EventMulticaster;

/**
 * A concrete multicaster for TransactionListeners.
 *
 */
public class TransactionEventMulticaster extends EventMulticaster<TransactionListener> implements TransactionListener {
  static public TransactionListener addListener(TransactionListener a, TransactionListener b) {
    return (TransactionListener) addInternal(a, b, TransactionEventMulticaster.class);
  }

  static public TransactionListener removeListener(TransactionListener l, TransactionListener oldl) {
    return (TransactionListener) removeInternal(l, oldl);
  }

  public void transactionStart(TransactionEvent transaction) {
    a.transactionStart(transaction);
    b.transactionStart(transaction);
  }

  public void transactionEnd(TransactionEvent transaction) {
    a.transactionEnd(transaction);
    b.transactionEnd(transaction);
  }

  /**
   * Checking the flag both before and after the first call lets an earlier listener keep later
   * ones from seeing the failure.
   */
  public void transactionFailed(TransactionException exception) {
    if (!exception.isConsumed()) {
      a.transactionFailed(exception);
      if (!exception.isConsumed()) {
        b.transactionFailed(exception);
      }
    }
  }
}
