package ch.e2e.event;

import java.util.EventObject;

/**
 *  The interface EventExecuter has to be implemented by classes, which want to listen to events of an
 *  EventController.
 */
public interface EventExecuter
{
	/**
	 *   The method execute will be called when the associated event gets fired.
	 *   To veto against the execution of the event it throws an EventExecutionVetoException.
	 */
	public void execute(EventObject eventObj) throws EventExecutionVetoException;
}
