/*
 * Logs the start and end of a task at the TimeStampLevel with the elapsed time; callers pass the
 * value start returns into stop.
 */
package ch.e2e.logging;

import java.util.Date;
import java.util.logging.Logger;

public class PerformanceLogger {

	private final static String LOGGER_NAME = "[" + PerformanceLogger.class.getName() + "]: ";

	private static Logger logger = LogManager.getLogger(PerformanceLogger.class.getName());

	private PerformanceLogger() {}

	public static long start(String task, String taskSource) {
		Date date = new Date();
		logger.log(TimeStampLevel.getInstance(), LOGGER_NAME + "Starting [" + task + "] of " + taskSource + ".");
		return date.getTime();
	}

	/**
	 * A start of 1000 and an end of 1250 log "Task took 250ms."
	 */
	public static void stop(String task, String taskSource, long startDate) {
		long end = new Date().getTime();
		logger.log(TimeStampLevel.getInstance(), LOGGER_NAME + "[" + task + "] of " + taskSource + " finished. Task took " + (end - startDate) + "ms.");
	}
}
