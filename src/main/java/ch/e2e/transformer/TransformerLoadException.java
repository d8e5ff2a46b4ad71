/*
 * Signals a failed stylesheet load. The two-argument form keeps the cause only in targetException,
 * because it is not passed to the superclass.
 */
package ch.e2e.transformer;

public class TransformerLoadException extends Exception {

	public Throwable targetException;
	
	public TransformerLoadException(String message) {
		super(message);
	}

	public TransformerLoadException(String message, Throwable targetException) {
		super(message);
		this.targetException = targetException;
	}
	
	public Throwable getTargetException() {
		return targetException;
	}
	
}
