package ch.e2e.transaction;

import javax.swing.SwingUtilities;

/**
 * An implementation of the transaction model. It is possible to register and
 * deregister any number of transaction listeners. All listeners will be
 * notified about the state of the transaction. The actual transaction must
 * be implemented as an instance of the TransactionHandler interface and is
 * run asynchronously in its own thread. The listener passed to execute is
 * notified first, then the registered static listeners are informed.
 *
 * @see TransactionListener
 */
public class TransactionService {

  // single shared instance; each running transaction keeps its own actual listener and result
  private static TransactionService service = new TransactionService();

  private TransactionListener listener;
  private TransactionExceptionHandler defaultExceptionHandler;
  private TransactionErrorHandler errorHandler;

  private TransactionService() {
  }

  public static void addTransactionListener(TransactionListener listener) {
    service.listener = TransactionEventMulticaster.addListener(service.listener, listener);
  }

  public static void removeTransactionListener(TransactionListener listener) {
    service.listener =
      TransactionEventMulticaster.removeListener(service.listener, listener);
  }

  public static void fireTransactionStart(TransactionEvent event) {
    if (service.listener != null) {
      service.listener.transactionStart(event);
    }
  }

  public static void fireTransactionEnd(TransactionEvent event) {
    if (service.listener != null) {
      service.listener.transactionEnd(event);
    }
  }

  public static void fireTransactionFailed(TransactionException exception) {
    if (service.listener != null) {
      service.listener.transactionFailed(exception);
    }
  }

  public static TransactionListener getTransactionListener() {
    return service.listener;
  }

  public static void execute(Object transactionData, TransactionHandler handler, TransactionListener listener) {
    service.fireTransactionStart(handler, listener);
    Transaction transaction = service.new Transaction(transactionData, handler, listener);
    transaction.start();
  }

  /**
   * Serves the unhandled Throwables
   *
   * @param errorHandler the handler for errors in the listeners
   */
  public static void setErrorHandler(TransactionErrorHandler errorHandler) {
    service.errorHandler = errorHandler;
  }

  /**
   * Set the default exception handler, this handler is called after all listener from the
   * registration process and all listeners from the static listener list are called.
   * Can be used to implement generic system wide error handling.
   *
   * @param defaultExceptionHandler the handler to call after transaction failed
   */
  public static void setDefaultExceptionHandler(TransactionExceptionHandler defaultExceptionHandler) {
    service.defaultExceptionHandler = defaultExceptionHandler;
  }

  private void fireTransactionStart(TransactionHandler handler, TransactionListener actualListener) {
    TransactionEvent event = new TransactionEvent(handler);
    if (actualListener != null) {
      actualListener.transactionStart(event);
    }
    if (listener != null) {
      listener.transactionStart(event);
    }
  }

  private void fireTransactionEnd(TransactionHandler handler, TransactionListener actualListener, Object result) {
    TransactionEvent event = new TransactionEvent(handler, result);
    try {
      if (actualListener != null) {
        actualListener.transactionEnd(event);
      }
      if (listener != null) {
        listener.transactionEnd(event);
      }
    } catch (Throwable t) {
      doErrorHandling(new TransactionException(t, handler));
    }
  }

  private void doErrorHandling(TransactionException exception) {
    if (errorHandler == null) {
      // default error handling only used if no system wide error handler was defined
      Throwable t = exception.getTargetException();
      if (t instanceof RuntimeException) {
        throw (RuntimeException) t;
      } else if (t instanceof Error) {
        throw (Error) t;
      }
    } else {
      errorHandler.transactionError(exception);
    }
  }

  private void fireTransactionException(TransactionException exception, TransactionListener actualListener) {
    try {
      if (actualListener != null) {
        actualListener.transactionFailed(exception);
      }
      if (listener != null) {
        listener.transactionFailed(exception);
      }
      if (!exception.isConsumed() && defaultExceptionHandler != null) {
        defaultExceptionHandler.transactionFailed(exception);
      }
      if (errorHandler != null) {
        errorHandler.transactionFailed(exception);
      }
    } catch (Throwable t) {
      doErrorHandling(new TransactionException(t, exception.getTransactionHandler()));
    }
  }

  /** Inner classes */

  class Transaction extends Thread {
    private Object transactionData;
    private TransactionHandler handler;
    private TransactionListener actualListener;

    Transaction(Object transactionData, TransactionHandler handler, TransactionListener actualListener) {
      this.transactionData = transactionData;
      this.handler = handler;
      this.actualListener = actualListener;
    }

    public final void run() {
      try {
        Object result = handler.doTransaction(transactionData);
        SwingUtilities.invokeLater(new TransactionEventRunner(handler, actualListener, result));
      } catch (Throwable throwable) {
        TransactionException exception = new TransactionException(throwable, handler);
        SwingUtilities.invokeLater(new TransactionExceptionRunner(exception, actualListener));
      }
    }
  }

  class TransactionEventRunner implements Runnable {
    private TransactionHandler handler;
    private TransactionListener actualListener;
    private Object result;

    private TransactionEventRunner(TransactionHandler handler, TransactionListener actualListener, Object result) {
      this.handler = handler;
      this.actualListener = actualListener;
      this.result = result;
    }

    public void run() {
      TransactionService.this.fireTransactionEnd(handler, actualListener, result);
    }
  }

  class TransactionExceptionRunner implements Runnable {
    private TransactionException targetException;
    private TransactionListener actualListener;

    TransactionExceptionRunner(TransactionException targetException, TransactionListener actualListener) {
      this.targetException = targetException;
      this.actualListener = actualListener;
    }

    public void run() {
      TransactionService.this.fireTransactionException(targetException, actualListener);
    }
  }
}
