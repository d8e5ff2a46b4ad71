package ch.e2e.transaction;

/**
 * Handels unhandled transaction exceptions. Can be plugged as a default
 * exception handler in a transaction service.
 */
public interface TransactionExceptionHandler {

  /**
   * Called when a transaction has failed.
   *
   * @param exception the exception which contains the unhandled
   *                  exception or a reference to the transaction
   */
  public void transactionFailed(TransactionException exception);
}
