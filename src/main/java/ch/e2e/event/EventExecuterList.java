/*
 * Holds, for one event class, the executers registered through EventController and the one-shot
 * default instances that DefaultHandler creates, and runs them all when the event is fired.
 * Registered executers stay until they are removed, while default instances run on the next
 * execute only and are then dropped. Adding an executer that is also pending as a default removes
 * the default copy, so it does not run twice.
 */
package ch.e2e.event;

import java.util.ArrayList;
import java.util.EventObject;

/**
 *  EventExecuterList holds the registered EventExecuters of an event and the instances of
 *   default-EventExecuters created through the DefaultHandler, and executes them.
 */
public class EventExecuterList implements EventExecuter,Logging
{
	private ArrayList executerList;
	private ArrayList defaultExecuter;

	public EventExecuterList()
	{
	}

	public void execute(EventObject event) throws EventExecutionVetoException
	{
		EventExecuter executer;
		ArrayList  tmpList = null;
		int i, len;

		if ((executerList != null) || (defaultExecuter != null))
		{
			// The lists are copied before running, so an executer that registers or unregisters
			// during the event does not change this loop.
			if (executerList != null) tmpList = new ArrayList(executerList); // Registered EventExecuters
			// Add default executers, they are executed only once
 			if (defaultExecuter != null)
	 		{
		 		if (tmpList == null)
		 		{
	 				tmpList = new ArrayList(defaultExecuter);
		 		}
		 		else
		 		{
		 			tmpList.addAll(defaultExecuter);
				}
				// Defaults are dropped before any of them runs, so even if one throws, none of
				// them runs again.
				defaultExecuter.clear();
				defaultExecuter = null;
			}

			len = tmpList.size();
			for (i = 0; i < len; i++)
			{
				executer = (EventExecuter)tmpList.get(i);
				// Any exception, a veto included, ends the loop, and the executers after it are
				// skipped for this event.
				executer.execute(event);
			}
					
		}
	}

	/**
	 * Counts only registered executers; pending default instances are not included.
	 */
	int size()
	{
		if (executerList == null)
			return 0;
		return executerList.size();
	}

	/**
	 * Throws when the executer is absent; a list emptied here is set back to null, which size and
	 * contains read as empty.
	 */
	void removeExecuter(EventExecuter executer) throws RuntimeException
	{
		if ((executerList != null) && executerList.contains(executer))
		{
			executerList.remove(executer);
			if (executerList.size() == 0)
				executerList = null;
		}
		else
		{
			throw new RuntimeException("The executer " +  executer + " is not registered.");
		}
	}

	/**
	 * A duplicate is rejected by equals, through the contains check of ArrayList.
	 */
	void addExecuter(EventExecuter executer)
	{
		if ((executerList != null) && executerList.contains(executer))
		{
			throw new RuntimeException("The executer " +  executer + " is allready registered.");
		}
		if (executerList == null) executerList = new ArrayList();
		if ((defaultExecuter != null) && defaultExecuter.contains(executer))
		{
			defaultExecuter.remove(executer);
		}
		executerList.add(executer);
	}

	void addDefaultExecuterInstance(Class eventExecuter) throws ClassCastException, RuntimeTargetException
	{
		Object executer;
		// also true where a superclass or a sub-interface brings the interface
		boolean isEventExecuter = EventExecuter.class.isAssignableFrom(eventExecuter), registered;

		if (isEventExecuter) // really implements interface 'EventExecuter'
		{
			// Creation is skipped only when a registered executer has exactly this class name;
			// instances of subclasses do not count.
			if (! contains(eventExecuter.getName()))
			{

				if (defaultExecuter == null) defaultExecuter = new ArrayList();
				try
				{
					// Needs an accessible no-argument constructor; any failure, including an
					// exception thrown by that constructor, is rethrown wrapped in a
					// RuntimeTargetException.
					executer = eventExecuter.newInstance();
					// This test uses equals, so a fresh instance counts as registered only when
					// its class defines an equality that matches a registered executer.
					registered = ((executerList != null) && executerList.contains(executer));		
					if (! registered)
					{
						defaultExecuter.add(executer);
					}
				}
				catch(Exception ex)
				{
					throw new RuntimeTargetException(ex);
				}
			}
		}
		else
		{
			throw new ClassCastException("The executer " +  eventExecuter + " must implement the ch.e2e.event.EventExecuter interface.");
		}
	}

	private boolean contains(String eventExecuterName)
	{
		int i, len;
		String className;

		if (executerList == null)
			return false;
		
		len = executerList.size();
		for (i = 0; i < len; i++)
		{
			className = executerList.get(i).getClass().getName();
			if (eventExecuterName.equals(className))
			{
				return true;
			}
		}	
		return false;
	}

	boolean contains(EventExecuter elem)
	{
		if (executerList == null)
			return false;
		else	
		{
			return (executerList.contains(elem));
		}
	}
}
