package ch.e2e.transaction;

/**
 * A exception wraper.
 */
public class TransactionException extends Exception {
  private Throwable targetException;
  private boolean consumed = false;
  private TransactionHandler handler;

  /**
   * Creates a new exception.
   * @param targetException the thrown exception
   * @param handler the transaction handler which caused the exception
   */
  public TransactionException(Throwable targetException, TransactionHandler handler) {
    this.handler = handler;
    this.targetException = targetException;
  }

  /**
   * Gets the transaction handler which caused the exception.
   *
   * @return the failed transaction
   */
  public TransactionHandler getTransactionHandler() {
    return handler;
  }

  /**
   * Gets the thrown exception.
   *
   * @return the thrown exception
   */
  public Throwable getTargetException() {
    return targetException;
  }

  /**
   * Checks whether the exception was consumed.
   *
   * @return true if consumed, otherwise false
   */
  public boolean isConsumed() {
    return this.consumed;
  }

  /**
   * Sets the consumed attribute.
   *
   * @param consumed true to consume the event, otherwise false ( the default value )
   */
  public void setConsumed(boolean consumed) {
    this.consumed = consumed;
  }

}
