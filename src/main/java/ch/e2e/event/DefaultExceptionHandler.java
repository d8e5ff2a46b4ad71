package ch.e2e.event;

/**
 *  This is the default implementations of the interface ExceptionHandler. It just logs
 *   the exception.
 */
public class DefaultExceptionHandler implements ExceptionHandler, Logging
{
	public void doExceptionHandling(RuntimeTargetException rtEx)
	{
		logger.severe("Caught a " + rtEx.getTargetException().getClass().getName() + ": " + rtEx.getMessage());		
		logger.throwing(getClass().getName(),"doExceptionHandling", rtEx.getTargetException());		
	}
}
