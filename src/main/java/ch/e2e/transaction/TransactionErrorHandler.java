package ch.e2e.transaction;

/**
 * Handles the unexpected error:
 * -  Throwable in transactionEnd
 * -  Throwable in transactionFailed
 */
public interface TransactionErrorHandler {

  /**
   * Is called as generic error handling after all lister were
   * called in transactionFailed event state.
   * Implements a generic system wide error handling.
   *
   * @param exception the failure of the transaction
   */
  public void transactionFailed(TransactionException exception);

  /**
   * Is called whenever an unexpected error occured in any of the transaction
   * handling or the event state code.
   *
   * @param exception the unexpected error
   */
  public void transactionError(TransactionException exception);
}
