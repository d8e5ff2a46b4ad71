package ch.e2e.resource;

import ch.e2e.logging.LogManager;

import java.util.logging.Logger;

/**
 * The class <code>Logging</code> is a default logger interface.
 */
public interface Logging {
    /**
     * Interface fields are implicitly public static final, so every implementing class shares this
     * one logger.
     */
    static Logger logger = LogManager.getLogger("ch.e2e.resource");
}
