package ch.e2e.event;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.Iterator;

/**
 *  The class DefaultHandler is a support class to register EventExecuter-classes as default-EventExecuters
 *   for events.<br>
 *   A default-EventExecuter will only be instantiated and assigned when one of the events it is
 *   registered for gets fired for the first time. After that it is removed from all other events
 *   it was registered for.
 */
public class DefaultHandler
{
	private Hashtable handlerTable;

	protected DefaultHandler()
	{
		// handlerTable with event class name -> list of EventExecuter classes
		handlerTable = new Hashtable();
	}

	public void putHandler(Class eventObject, Class eventExecuter)
	{
		ArrayList executer;
		executer = (ArrayList)handlerTable.get(eventObject.getName());
		if (executer == null) executer = new ArrayList();
		executer.add(eventExecuter);
		handlerTable.put(eventObject.getName(), executer);
	}

	public void checkDefaultExecuter(EventObject event,
									 EventExecuterList controllerList)
	{
		ArrayList executer;
		
		executer = (ArrayList)handlerTable.get(event.getClass().getName());
		
		if (executer != null) // default executer will be activated now
		{
			handlerTable.remove(event.getClass().getName());
			createDefaultExecuter(executer, controllerList);
			removeListeners(executer);
		}
	}

	private void createDefaultExecuter(ArrayList executer, EventExecuterList controllerList)
	{
		int i, len;
		Class executerClass;
		
		len = executer.size();
		
		for (i = 0; i < len; i++)
		{
			executerClass = (Class)executer.get(i);
			controllerList.addDefaultExecuterInstance(executerClass);
		}
	}

	private void removeListeners(ArrayList executer)
	{
		Iterator iterator;
		Iterator keys;
		Class listener;
		Object key;
		ArrayList keysToRemove, defaultListeners;
		String elem;
		int i, len;

		iterator = executer.iterator();
		while (iterator.hasNext()) // go through the activated executer classes
		{
			listener = (Class)iterator.next();
			keysToRemove = new ArrayList(); // list for holding keys to remove

			keys = handlerTable.keySet().iterator();
			while (keys.hasNext()) // go through all events
			{
				elem = (String)keys.next();
				defaultListeners = (ArrayList)handlerTable.get(elem);
				if (defaultListeners.contains(listener))
				{
					defaultListeners.remove(listener);
					if (defaultListeners.size() == 0) keysToRemove.add(elem);
				}
			}
			// remove keys
			len = keysToRemove.size();
			for (i = 0; i < len; i++)
			{
				key = keysToRemove.get(i);
				handlerTable.remove(key);
			}
		}
	}
}
