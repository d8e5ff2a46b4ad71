package ch.e2e.transaction;

import java.util.EventObject;

/**
 * The event sent to the transaction listeners when a transaction starts and when it ends.
 * Its source is the transaction handler.
 */
public class TransactionEvent extends EventObject {
  private Object result;

  /**
   * Creates the event of a starting transaction.
   *
   * @param handler the handler of the transaction
   */
  public TransactionEvent(TransactionHandler handler) {
    this(handler, null);
  }

  /**
   * Creates the event of an ended transaction.
   *
   * @param handler the handler of the transaction
   * @param result the result returned by doTransaction
   */
  public TransactionEvent(TransactionHandler handler, Object result) {
    super(handler);
    this.result = result;
  }

  /**
   * Gets the result of the transaction.
   *
   * @return the result returned by doTransaction, null while the transaction runs
   */
  public Object getResult() {
    return result;
  }
}
