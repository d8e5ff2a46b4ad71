package ch.e2e.logging;

/**
 * If a logging frame should be installed, this is the interface to be adapted.
 * 
 */
public interface LoggingFrame {

	/**
	 * This method is called after instanciating the LoggingFrame class.
	 * Initializes the frame with the canvas to show.
	 *
	 */
	public void initialize(LoggingCanvas canvas);
	
	/**
	 * This method opens the frame, if it is not yet open.
	 *
	 */
	public void open();
	
	/**
	 * Enables or disables the capturing of <code>System.err</code>.
	 * 
	 * @param enable	if true, then System.err is captured
	 */
	public void setSystemErrEnabled(boolean enable);
	
	/**
	 * This method works similar to the <code>setSystemErrEnabled(boolean)</code> method.
	 * 
	 * @param enable	if true, then System.out is captured
	 */
	public void setSystemOutEnabled(boolean enable);
}
