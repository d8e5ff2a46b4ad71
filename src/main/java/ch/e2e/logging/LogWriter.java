package ch.e2e.logging;

import java.io.IOException;
import java.io.Writer;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 *
 * Output Writer as wrapper to java log manager
 *
 */
public class LogWriter extends Writer{

	private Logger logger;
	private Level level;
	private String className = LogWriter.class.getSimpleName();
	private String methodName = ""; //$NON-NLS-1$
	/**
	 * Holds written text until flush turns it into a single log record.
	 */
	private StringBuffer buffer = new StringBuffer();
	
	/**
	 * Creates a LogWriter for the given logger and level, without a classname or method name.
	 * @param logger The logger 
	 * @param level The level
	 */
	public LogWriter(Logger logger, Level level){
		this.logger = logger;
		this.level = level;
	}

	/**
	 * Creates a LogWriter for the given logger and level and class name and method name.
	 * @param logger the used Logger
	 * @param level the used Level
	 * @param className the given class name
	 * @param methodName the given method name
	 */
	public LogWriter(Logger logger, Level level, String className, String methodName){
		this(logger, level);
		this.className = className;
		this.methodName = methodName;
	}

	/* (non-Javadoc)
	 * @see java.io.Writer#write(char[], int, int)
	 */
	@Override
	public void write(char[] cbuf, int off, int len) throws IOException {
		// Out-of-range arguments are dropped silently instead of throwing. The last check catches
		// int overflow: off 1 and len Integer.MAX_VALUE sum to a negative value.
		if(off < 0 || 
				off > cbuf.length || 
				len < 0 || 
				(off + len) > cbuf.length || 
				(off + len) < 0) return;
		buffer.append(cbuf, off, len);
	}

	/* (non-Javadoc)
	 * @see java.io.Writer#flush()
	 */
	@Override
	public void flush() throws IOException {
		// An empty buffer logs nothing. The buffer is emptied on every flush, also where the level
		// isn't loggable.
		if (buffer.length() > 0 && logger.isLoggable(level)) {
			LogRecord record = new LogRecord(level, buffer.toString());
			// Set explicitly so records name the given class and method rather than an inferred
			// caller.
			record.setSourceClassName(className);
			record.setSourceMethodName(methodName);
			logger.log(record);
		}
		buffer = new StringBuffer();
	}

	/* (non-Javadoc)
	 * @see java.io.Writer#close()
	 */
	@Override
	public void close() throws IOException {
		// do nothing
	}

}
