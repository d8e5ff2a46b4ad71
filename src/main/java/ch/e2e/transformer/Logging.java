/*
 * Gives every implementing class one shared logger, used unqualified as logger.
 */
package ch.e2e.transformer;

import ch.e2e.logging.LogManager;

import java.util.logging.Logger;

public interface Logging {
	static Logger logger = LogManager.getLogger("ch.e2e.transformer");
}
