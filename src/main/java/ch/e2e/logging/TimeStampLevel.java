/*
 * Supplies one shared custom log level named TIMESTAMP, created on first request.
 */
package ch.e2e.logging;

import java.util.logging.Level;

public class TimeStampLevel extends Level {

   /**
    * Lies between CONFIG (700) and INFO (800).
    */
   public static final int TIMESTAMP_DEFAULT_INT = 790;

	/**
	 * Ueber diesen Wert kann der effektive Loglevel geaendert werden.
	 */
	public static int TIMESTAMP_INT = TIMESTAMP_DEFAULT_INT;

	public static final String TIMESTAMP_STR = "TIMESTAMP";

	private static Level TIMESTAMP;

	private TimeStampLevel() {
		// TIMESTAMP_INT is read only when the single instance is built.
		super(TIMESTAMP_STR, TIMESTAMP_INT);
	}

	public static Level getInstance() {
		if (TIMESTAMP == null) {
			TIMESTAMP = new TimeStampLevel();
		}
		return TIMESTAMP;
	}
}
