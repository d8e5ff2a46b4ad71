package ch.e2e.transaction;

/**
 * Handles asyncron transactions. A transaction handler is associated with a
 * data object and a result object. These objects are used by the handler to
 * coordinate the transfer between transaction and transaction client. The
 * client or the handler can change the content of the data or the result
 * object in the transaction methods. All object changes are visible between
 * the different handler methods.
 *
 */
public interface TransactionHandler {

  /**
   * Contains the real transaction. This method is asyncron executed in a own
   * thread context. Exception thrown by this method are catched and transfered
   * to the transaction listeners, see TransactionException and the TransactionListener
   * transaction method.
   *
   * @param transactionData the data passed to the transaction
   * @return the result delivered with the transactionEnd event
   * @throws Throwable any failure, reported to the transactionFailed listeners
   */
  public Object doTransaction( Object transactionData ) throws Throwable;
}
