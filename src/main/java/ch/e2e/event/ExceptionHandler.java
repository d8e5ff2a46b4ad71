package ch.e2e.event;

/**
 *  The ExceptionHandler-interface is used for the handling of exceptions in the processing
 *   of the events-list. It can be set by the EventController.setExceptionHandler-method.<br>
 *   Example (if you are working with SWING):
 *   <table  cellpadding="0" cellspacing="0"width="100%"><tr><td bgcolor="#EEEEFF">
 *      public class MyExceptionHandler implements ExceptionHandler <br></br>
 *      { <br></br>
 *			public void doExceptionHandling(RuntimeTargetException rtEx) <br></br>
 *			{ <br></br>
 *				rtEx.printStackTrace(); <br></br>
 *				javax.swing.JOptionPane.showMessageDialog(null, <br></br>
 *								 "Exception caught in: " + rtEx.getMessage()  <br></br>
 *								 + "\n\n" + rtEx.getTargetException(),  <br></br>
 *								 "Java Exception", javax.swing.JOptionPane.ERROR_MESSAGE); <br></br>
 *			} <br></br>
 *     } <br></br>
 *  </td></tr></table>
 */
public interface ExceptionHandler
{
	public void doExceptionHandling(RuntimeTargetException rtEx) throws RuntimeTargetException;
}
