/*
 * Gives every implementing class one shared logger named ch.e2e.socket.
 */
package ch.e2e.net;

import ch.e2e.logging.LogManager;

import java.util.logging.Logger;

public interface Logging {

	public static final Logger logger = LogManager.getLogger("ch.e2e.socket");

}
