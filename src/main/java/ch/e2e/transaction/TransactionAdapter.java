package ch.e2e.transaction;

/**
 * The adapter which receives transaction events.
 * The end and failure methods in the implementing subclass of this adapter
 * are invoked in the event-dispatching thread; therefore implementing
 * subclasses shouldn't perform any time-consuming operations.
 *
 */
public abstract class TransactionAdapter implements TransactionListener {

  /**
   * Invoked before the <code>doTransaction</code> method of the handler
   * is invoked. This default implementation does nothing.
   *
   * @param transaction the event triggered when the
   *                    transaction starts
   */
  public void transactionStart(TransactionEvent transaction) {
  }

  /**
   * Invoked after the <code>doTransaction</code> method of the handler
   * completed. This default implementation does nothing.
   *
   * @param transaction the event triggered when the
   *                    transaction ends
   * @see TransactionAdapter#transactionStart
   */
  public void transactionEnd(TransactionEvent transaction) {
  }

  /**
   * Invoked when an unhandled exception was thrown in
   * the <code>doTransaction</code> method of a transaction handler.
   * This default implementation does nothing.
   *
   * @param exception the exception which contains the unhandled
   *                  exception or a reference to the transaction
   */
  public void transactionFailed(TransactionException exception) {
  }
}
