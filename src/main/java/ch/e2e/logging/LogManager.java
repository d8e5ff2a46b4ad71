package ch.e2e.logging;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Provides extensions to support the Logging API
 * <p>
 * The LogManager can be configured with the global logging properties file at 
 * startup (standard java.util.logging.LogManager configuration).
 */
public class LogManager {

	/**
	 * Logger name constant for global logger.
	 */
	public static final String GLOBAL_LOGGER_NAME = "global"; //$NON-NLS-1$

	/**
	 * Replaced by every initialize call. Otherwise getLogManager creates it lazily from
	 * "logging.properties".
	 */
	private static LogManager logManager;

	/**
	 * Creates the LogManager from a configuration stream.
	 * 
	 * @param properties InputStream holding the logging configuration
	 */
	private LogManager(InputStream properties){
		readConfiguration(properties);
	}
	
	/**
	 * Creates the LogManager from configuration properties.
	 * @param properties Properties object holding the logging configuration
	 */
	private LogManager(Properties properties){
		try{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
	        // The platform LogManager reads its configuration only from a stream. The properties
	        // are therefore written out in properties-file format and read back. A write failure
	        // is logged to the global logger and no configuration is read.
	        properties.store(out, ""); //$NON-NLS-1$
	        readConfiguration(new ByteArrayInputStream(out.toByteArray()));
		}
		catch (IOException ioEx){
			Logger.getLogger(LogManager.GLOBAL_LOGGER_NAME).severe("Caught a " + ioEx.getClass().getName() + ": " + ioEx.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
			Logger.getLogger(LogManager.GLOBAL_LOGGER_NAME).throwing(getClass().getName(), "<init>", ioEx); //$NON-NLS-1$
		}
	}

	/**
	 * Creates the LogManager from a configuration file, if it exists.
	 * @param loggingProperties File holding the logging configuration
	 */
	private LogManager(File loggingProperties){
		// A missing file is ignored, leaving the current java.util.logging configuration
		// untouched.
		if (loggingProperties.exists()){
	    	try{
				InputStream in = new FileInputStream(loggingProperties);
				try {
					readConfiguration(in);
				} finally {
					in.close();
				}
	        }
	        catch (IOException ioEx){
	        	Logger.getLogger(LogManager.GLOBAL_LOGGER_NAME).severe("Caught a " + ioEx.getClass().getName() + ": " + ioEx.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
	        	Logger.getLogger(LogManager.GLOBAL_LOGGER_NAME).throwing(getClass().getName(), "<init>", ioEx); //$NON-NLS-1$
	        }
		}
	}

	/**
	 * Initializes the Extended Log Manager with a given Properties
	 * @param loggingProperties the File holding the configuration (standard java.util.logging.LogManager internal configuration).
	 */
	public static void initialize(File loggingProperties){
		logManager = new LogManager(loggingProperties);
	}

	/**
	 * Initializes the Extended Log Manager with a given Properties
	 * @param loggingProperties the Properties holding the configuration (standard java.util.logging.LogManager internal configuration).
	 */
	public static void initialize(Properties loggingProperties){
		logManager = new LogManager(loggingProperties);
	}
	
	/**
	 * Initializes the Extended Log Manager with a given Properties
	 * @param loggingProperties the InputStream holding the configuration (standard java.util.logging.LogManager internal configuration).
	 */
	public static void initialize(InputStream loggingProperties){
		logManager = new LogManager(loggingProperties);
	}

	/**
	 * Returns the Extended Log Manager with a default configuration file "logging.properties".
	 * @return the LogManager
	 */
	public static LogManager getLogManager(){
		if (logManager == null){
			// The relative path is resolved against the working directory.
			logManager = new LogManager(new File("logging.properties")); //$NON-NLS-1$
		}
		return logManager;
	}

	/**
	 * Return property value from standard java logger configuration 
	 * @param name property name
	 * @return property value
	 */
	static String getProperty(String name) {
	    return java.util.logging.LogManager.getLogManager().getProperty(name);
	}
	 
    /**
     * Returns the Logger with given name.
     * The static java LogManager will be asked for a logger with the given name.
     * If the logger still not exists - it will be created! 
     * @param name the name of the logger
     * @return the logger 
     */
    public static Logger getLogger(String name) { 
        // A registered logger is returned as it is. Otherwise Logger.getLogger creates and
        // registers one.
        Logger logger = java.util.logging.LogManager.getLogManager().getLogger(name);
        if (logger == null) {  
            logger = Logger.getLogger(name);
        }
        return logger;
    }

	private void readConfiguration(InputStream ins) {
		try{
			// Replaces the whole platform logging configuration. Read errors are logged to the
			// global logger instead of propagating.
			java.util.logging.LogManager.getLogManager().readConfiguration(ins);
		}
		catch (IOException e) {
			Logger.getLogger(LogManager.GLOBAL_LOGGER_NAME).severe("Caught a " + e.getClass().getName() + ": " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
			Logger.getLogger(LogManager.GLOBAL_LOGGER_NAME).throwing(getClass().getName(), "readConfiguration", e); //$NON-NLS-1$
		}				
	}
	
	/**
	 * Get the value of a level property from standard java logger configuration  
	 * @param name property name
	 * @param defaultValue default level value
	 * @return level value
	 */
	static Level getLevelProperty(String name, Level defaultValue) {
	    Level result = defaultValue;
	    String val = java.util.logging.LogManager.getLogManager().getProperty(name);
	    try {
	        if (val != null) {
	            // Accepts a level name or number after trimming, for example " WARNING " or "900".
	            // An unparsable value keeps the default.
	            result = Level.parse(val.trim());
	        }
	    } catch (Exception ex) {
	        // keep the default level
	    }
	    return result;
	}
	
}
