package ch.e2e.event;

import java.util.EventObject;

/**
 *  EventExecutionVetoException is a Exception which can be thrown in a registered EventExecuter which wants
 *   to abort the executing of an event.<br>
 *   The EventController passes this type of exception on to the caller of fire().<br>
 */
public class EventExecutionVetoException extends  RuntimeException
{

	private EventObject event;

	/**   constructor for the event execution Veto exception. */
	public EventExecutionVetoException(EventObject event)
	{
		super();
		this.event = event;
	}

	/**   constructor for the event execution Veto exception. */
	public EventExecutionVetoException(EventObject event, String msg)
	{
		super(msg);
		this.event = event;
	}

	public EventObject getEvent()
	{
		return event;
	}
}
