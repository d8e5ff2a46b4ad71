package ch.e2e.event;

import java.util.EventListener;

/**
 *  Base class for multicasters which chain two EventListeners, so that an event can be
 *   passed to a chain of listeners.<br>
 *   Derived classes are instantiated through their public no-argument constructor and
 *   pass the events to both chained listeners.
 */
abstract public class EventMulticaster<T extends EventListener> implements EventListener
{
	protected T a;
	protected T b;

	protected EventMulticaster() 
	{
	}

	/**
	 * Handles the addition of a new EventListener into the EventListener-chain.
	 * ATTENTION:
	 *   createNewMulticaster() needs the PUBLIC (!) constructor to create a new instance!!
	 */
	protected static EventListener addInternal(EventListener first, EventListener second, Class multicaster) 
	{
		if (first == null)
		{
			return second;
		}
		if (second == null)
		{
			return first;
		}
		return createNewMulticaster(first, second, multicaster);
	}

	/**
	 * Handles the removal of an EventListener from the EventListener-chain.
	 */
	protected static EventListener removeInternal(EventListener listener, EventListener old)
	{
	    if ((listener == old) || (listener == null))
	    {
			return null;
	    }
	    else if (listener instanceof EventMulticaster)
	    {
	        return ((EventMulticaster)listener).remove(old);
	    }
	    else
	    {
	        return listener;		// it's not here!!!
	    }
	}

	/**
	 * Handles the removal of an EventListener from the EventListener-chain.
	 * It is used by the method removeInternal().
	 */
	protected EventListener remove(EventListener old)
	{
	    if (old == a) return b;
	    if (old == b) return a;
	    EventListener c1 = EventMulticaster.removeInternal(a, old);
	    EventListener c2 = EventMulticaster.removeInternal(b, old);
	    if ((c1 == a) && (c2 == b)) return this;
	    return addInternal(c1, c2, this.getClass());
	}

	/**
	 * Creates a new Multicaster of the given class chaining the specified EventListeners.
	 * ATTENTION:
	 *   this method needs the PUBLIC (!) constructor to create a new instance!!
	 */
	private static EventListener createNewMulticaster(EventListener first,
												EventListener second, Class multicaster)
	{
		try 
		{
			EventMulticaster emc = (EventMulticaster)multicaster.newInstance();
			emc.a = first;
			emc.b = second;
		
			return emc;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return null;
	}
}
