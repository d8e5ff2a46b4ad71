/*
 * Gives each implementing class a shared logger named ch.e2e.secure through an interface constant.
 */
package ch.e2e.secure;

import ch.e2e.logging.LogManager;

import java.util.logging.Logger;

public interface Logging {

  Logger logger = LogManager.getLogger("ch.e2e.secure");
}
