package ch.e2e.event;

import java.util.EventObject;
import java.util.Hashtable;

/**
 *  EventController is the class to fire events.<br>
 *   In your code, use the static methods of this class to register/unregister or to fire an Event :<br>
 *   <ul type="circle">
 *   <li> {@link EventController#register(EventExecuter, Class)}, e.g. EventController.register(new MyEventExecuter(), MyEvent.class)
 *   <li> {@link EventController#unregister(EventExecuter, Class)}, e.g. EventController.unregister(myEventExecuter, MyEvent.class)
 *   <li> {@link EventController#fire(EventObject)}, e.g. EventController.fire(new MyEvent())
 *   </ul>
 *   EventController holds a list of EventExecuters for each event class. When an event is fired,
 *    the EventObject is passed to all associated EventExecuters. Each of them can
 *    veto against the event execution by throwing an EventExecutionVetoException, which is passed
 *    on to the caller. Other exceptions are passed to the ExceptionHandler.<br>
 *    e.g. <br>
 *   <code>
 *   <pre>
 *   try
 *   {
 *       EventController.fire(new MyEvent());
 *   }
 *   catch(EventExecutionVetoException evEx)
 *   {
 *       // do whatever you want to...
 *   }
 *   </pre>
 *   </code>
 */
public class EventController implements Logging
{
	private static EventController controller = new EventController();
	private DefaultHandler defaultHandler;
	private Hashtable<Class,EventExecuterList> eventExecuter;
	private ExceptionHandler exceptionHandler;

	private EventController()
	{
		eventExecuter = new Hashtable<Class,EventExecuterList>(); // event class -> EventExecuterList
		exceptionHandler = new DefaultExceptionHandler();
	}

	public static void setDefaultHandler(DefaultHandler defaultHandler)
	{
		controller.defaultHandler = defaultHandler;
	}

	public static void register(EventExecuter executer, Class eventObject)
	{
		EventExecuterList executerList;

		executerList = controller.eventExecuter.get(eventObject);

		if (executerList == null)
		{
			executerList = new EventExecuterList();
			controller.eventExecuter.put(eventObject, executerList);
		}
		executerList.addExecuter(executer);
	}
	
	/**
	 * Registers the executer only if it is not registered yet.
	 */
	public static void registerSavely(EventExecuter executer, Class event)
	{
		EventExecuterList executerList;
		executerList = controller.eventExecuter.get(event);
		
		if(executerList == null)
		{
			executerList = new EventExecuterList();
			controller.eventExecuter.put(event, executerList);
		}
		
		if(! executerList.contains(executer))
		{
			executerList.addExecuter(executer);
		}
	}

	public static void unregister(EventExecuter executer, EventObject event)
	{
		unregister(executer, event.getClass());
	}
	
	public static void unregister(EventExecuter executer, Class event)
	{
		EventExecuterList executerList = controller.eventExecuter.get(event);
		if (executerList != null)
		{
			executerList.removeExecuter(executer);
			if (executerList.size() == 0)
			{
				controller.eventExecuter.remove(event);
			}
		}
	}
	
	public static void unregisterSavely(EventExecuter executer, Class event)
	{
		EventExecuterList executerList = controller.eventExecuter.get(event);
		if (executerList != null)
		{
			if(executerList.contains(executer))
			{
				executerList.removeExecuter(executer);
				if (executerList.size() == 0)
				{
					controller.eventExecuter.remove(event);
				}	
			}
		}
	}

	public static void setExceptionHandler(ExceptionHandler exceptionHandler)
	{
		controller.exceptionHandler = exceptionHandler;
	}

	public static void fire(EventObject event) throws EventExecutionVetoException
	{
		EventExecuterList executerList;
		executerList = controller.eventExecuter.get(event.getClass());
		if (executerList == null)
		{
			executerList = new EventExecuterList();
			controller.eventExecuter.put(event.getClass(), executerList);
		}
		if (controller.defaultHandler != null)	
		{
			try
			{
				controller.defaultHandler.checkDefaultExecuter(event, executerList);
			}
			catch (RuntimeTargetException ex)
			{
				logger.throwing(EventController.class.getName(),"fire",ex);
				if(ex.getTargetException() != null)
				{
					System.err.println("caused by:\n");
					logger.throwing(EventController.class.getName(),"fire",ex.getTargetException());
				}
			}
		}
		if (executerList.size() == 0)
		{
			controller.eventExecuter.remove(event.getClass());
		}

		try
		{
			executerList.execute(event);
		}
		catch (Throwable t)
		{
			if (t instanceof EventExecutionVetoException)
				throw (EventExecutionVetoException)t;

			t.printStackTrace();

			if (t instanceof RuntimeTargetException)
			{
				controller.exceptionHandler.doExceptionHandling((RuntimeTargetException)t);
			}
			else
			{
				controller.exceptionHandler.doExceptionHandling(new RuntimeTargetException(t,"Exception caught in EventController.fire(" + event.getClass().getName() + ")\nException: " + t.toString(), event.hashCode()));
			}
		}
	}
}
