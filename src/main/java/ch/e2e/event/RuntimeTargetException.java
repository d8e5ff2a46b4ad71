package ch.e2e.event;

/**
 *  RuntimeTargetException is just a RuntimeException which also holds the target exception
 *   for which this RuntimeTargetException was thrown.<br>
 *   In the catch-part you can get the target exception of that RuntimeTargetException
 *   and do whatever you want to, e.g.<br>
 *   <code>
 *   <pre>
 *   try
 *   {
 *       somepart...
 *   }
 *   catch(RuntimeTargetException rtex)
 *   {
 *       Throwable ex = rtex.getTargetException();
 *       reportException in Dialog...
 *   }
 *
 *   </pre>
 *   </code>
 *	 There is also an ID, to identify the throwable. It can be a internal tracing id (event.hashCode()).
 */
public class RuntimeTargetException extends RuntimeException
{
	private Throwable targetException;
	private int id;

	public RuntimeTargetException(Throwable targetException)
	{
		this(targetException, "ch.e2e.event.RuntimeTargetException: " + targetException.getClass().getName());
	}

	public RuntimeTargetException(Throwable targetException, String message)
	{
		this(targetException, message, 0);
	}

	public RuntimeTargetException(Throwable targetException, String message, int id)
	{
		super(message);
		this.targetException = targetException;
		this.id = id;
	}

	public Throwable getTargetException()
	{
		return this.targetException;
	}

	public int getId()
	{
		return this.id;
	}
}
