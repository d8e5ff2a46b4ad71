/*
 * Routes java.util.logging records to a LoggingCanvas by calling the canvas method that matches
 * each record's standard level, so each level can be drawn in its own colour. The constructor
 * creates the canvas, then reads its settings from LogManager properties keyed by the handler's
 * class name. These settings are the level, filter, formatter and encoding, an optional
 * LoggingFrame class that receives the canvas, and one colour per level. publish formats each
 * record and picks the canvas method; flush and close have nothing to do.
 */
package ch.e2e.logging;

import java.awt.Color;
import java.util.logging.Filter;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

/**
 * A <code>LoggingCanvasHandler</code> is a <code>Handler</code> implementation
 * to allow multi coloured logging.
 * <p>
 * Hint: The formatter can not be removed.
 */
public class LoggingCanvasHandler extends Handler {
	
	private LoggingCanvas canvas = null;

	/**
	 * Creates a new <code>LoggingCanvasHandler</code> instance and configures it.
	 */
	public LoggingCanvasHandler() {
		if (canvas == null) {
			canvas = new LoggingCanvas();
		}
		// Must run after the canvas exists, since the frame is handed the canvas and setColors
		// writes to it.
		configure();
	}

	/**
	 * Forwards a <code>LogRecord</code> to the <code>LoggingCanvas</code>.
	 */
	public synchronized void publish(LogRecord record) {
		// isLoggable applies the handler level and filter, so a record dropped here never reaches
		// the formatter.
		if (isLoggable(record) && canvas != null) {
			Formatter formatter = getFormatter();
			String message;
			// With no formatter the raw message is shown, without parameter substitution.
			if (formatter == null) {
				message = record.getMessage();
			} else {
				message = formatter.format(record);
			}
			// Level.equals compares the int values, so only the seven standard levels from FINEST
			// to SEVERE are shown. A record at any other value, such as the 790 of TimeStampLevel,
			// is not shown.
			if (record.getLevel().equals(Level.CONFIG)) {
				canvas.config(message);
			} else if (record.getLevel().equals(Level.FINE)) {
				canvas.fine(message);
			} else if (record.getLevel().equals(Level.FINER)) {
				canvas.finer(message);
			} else if (record.getLevel().equals(Level.FINEST)) {
				canvas.finest(message);
			} else if (record.getLevel().equals(Level.INFO)) {
				canvas.info(message);
			} else if (record.getLevel().equals(Level.SEVERE)) {
				canvas.severe(message);
			} else if (record.getLevel().equals(Level.WARNING)) {
				canvas.warning(message);
			}
		}
	}

	/**
	 * This method does nothing! This handler doesn't buffer any output.
	 */
	public void flush() {}

	/**
	 * This method does nothing! This handler doesn't maintain any output
	 * stream.
	 */
	public void close() throws SecurityException {}

	/**
	 * Configures this handler from the LogManager properties.
	 */
	private void configure() {

		String cname = getClass().getName();

		// Used when a property is absent: level INFO, no filter and a SimpleFormatter.
		setLevel(LogManager.getLevelProperty(cname + ".level", Level.INFO));
		setFilter(getFilterProperty(LogManager.getProperty(cname + ".filter"), null));
		setFormatter(getFormatterProperty(LogManager.getProperty(cname + ".formatter"), new SimpleFormatter()));
		// An unsupported encoding name makes setEncoding throw, and the handler then falls back to
		// the default encoding by passing null.
		try {
			setEncoding(LogManager.getProperty(cname + ".encoding"));
		} catch (Exception ex) {
			try {
				setEncoding(null);
			} catch (Exception e) {
				// doing a setEncoding with null should always work.
			}
		}

		// The frame is read before the colours; a frame failure only returns from that method, so
		// the colours are still applied.
		readLoggingFrameParameter(cname);

		setColors(cname);

	}

	private void readLoggingFrameParameter(String cname) {
		String framePrefix = cname + ".loggingframe.";
		try {
			String frameClass = LogManager.getProperty(framePrefix + "class");
			// A missing class property, an unknown class, or one that does not implement
			// LoggingFrame throws here. The outer catch then skips the whole frame step.
			LoggingFrame loggingFrame = (LoggingFrame)Class.forName(frameClass).newInstance();
			loggingFrame.initialize(canvas);
			
			try {
				// new Boolean(String) is true only for the text "true" in any case, so an absent
				// property leaves the frame closed and, below, capturing off.
				boolean open = new Boolean(LogManager.getProperty(framePrefix + "open"));
				if (open) {
					loggingFrame.open();
				}
			} catch (Exception ex) {}

			boolean systemout;
			boolean systemerr;
			
			try {
				systemout = new Boolean(LogManager.getProperty(framePrefix + "systemout")).booleanValue();
			} catch (Exception ex) {
				systemout = false;
			}
			loggingFrame.setSystemOutEnabled(systemout);
			
			try {
				systemerr = new Boolean(LogManager.getProperty(framePrefix + "systemerr")).booleanValue();
			} catch (Exception ex) {
				systemerr = false;
			}
			loggingFrame.setSystemErrEnabled(systemerr);
			
		} catch (Exception ex) {
			return;
		}
	}

	private void setColors(String cname) {
		String colorProperty = cname + ".color.";
		// A level with no colour property is passed to the canvas as null.
		canvas.setColor(Level.CONFIG, getColorProperty(LogManager.getProperty(colorProperty + "config")));
		canvas.setColor(Level.FINE, getColorProperty(LogManager.getProperty(colorProperty + "fine")));
		canvas.setColor(Level.FINER, getColorProperty(LogManager.getProperty(colorProperty + "finer")));
		canvas.setColor(Level.FINEST, getColorProperty(LogManager.getProperty(colorProperty + "finest")));
		canvas.setColor(Level.INFO, getColorProperty(LogManager.getProperty(colorProperty + "info")));
		canvas.setColor(Level.SEVERE, getColorProperty(LogManager.getProperty(colorProperty + "severe")));
		canvas.setColor(Level.WARNING, getColorProperty(LogManager.getProperty(colorProperty + "warning")));
	}

	private Color getColorProperty(String color) {
		Color result = null;
		if (color != null) {
			// Skips the first character and reads the rest as a hex RGB value, so "#FF0000" gives
			// 0xFF0000, pure red. A malformed value throws NumberFormatException out of the
			// constructor.
			result = new Color(Integer.parseInt(color.substring(1), 16));
		}
		return result;
	}

	/**
	 * Creates the named class through its no-argument constructor; a null name or any failure to
	 * load, create or cast it returns the default.
	 */
	private Formatter getFormatterProperty(String formatter, Formatter defaultFormatter) {
		Formatter result = defaultFormatter;
		if (formatter != null) {
			try {
				Class formatterClass = Class.forName(formatter);
				result = (Formatter)formatterClass.newInstance();
			} catch (Exception ex) {
				// do nothing
			}
		}
		return result;
	}

	/**
	 * Same scheme as getFormatterProperty, here for the filter class.
	 */
	private Filter getFilterProperty(String filter, Filter defaultFilter) {
		Filter result = defaultFilter;
		if (filter != null) {
			try {
				Class filterClass = Class.forName(filter);
				result = (Filter)filterClass.newInstance();
			} catch (Exception ex) {
				// do nothing
			}
		}
		return result;
	}
}
