package ch.e2e.transaction;

import java.util.EventListener;

/**
 * The interface implemented by all transaction listener. If a transaction is performed all
 * listeners are informed via the TransactionAdapter about the state of the transaction.
 *
 * @see TransactionService
 * @see TransactionAdapter
 */
public interface TransactionListener extends EventListener {

  /**
   * The transaction was started but the TransactionHandler.doTransaction() method was
   * not invoked yet. This method is called in the thread which executes the transaction
   * and is suitable for example to start a busy cursor.
   *
   */
  public void transactionStart(TransactionEvent transaction);

  /**
   * The transaction, the TransactionHandler.doTransaction() method, is completed.
   *
   */
  public void transactionEnd(TransactionEvent transaction);

  /**
   * Is called when an Exception or a Throwable was detected during invocation
   * of TransactionHandler.doTransaction() method. This methof is called in the event thread.
   *
   * @see TransactionService#fireTransactionFailed
   * @see TransactionService#setDefaultExceptionHandler
   */
  public void transactionFailed(TransactionException exception);
}
