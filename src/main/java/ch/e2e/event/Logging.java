/*
 * Implementing classes get one shared static logger named for this event package.
 */
package ch.e2e.event;

import ch.e2e.logging.LogManager;

import java.util.logging.Logger;

public interface Logging
{
	final static Logger logger = LogManager.getLogger("ch.e2e.event");
}
