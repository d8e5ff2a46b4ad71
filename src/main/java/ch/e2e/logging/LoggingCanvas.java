package ch.e2e.logging;

import ch.e2e.io.OutputDestination;
import ch.e2e.io.SystemErrRedirector;
import ch.e2e.io.SystemOutRedirector;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.HashMap;
import java.util.logging.Level;

import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

/**
 * 
 * Panel to show logging output.
 * 
 *
 */
public class LoggingCanvas extends JPanel implements OutputDestination{

	private static final int MAX_LINES = 1000; 
	/**
	 * Static and keyed by Level.intValue. A colour set with setColor therefore applies to every
	 * canvas, and levels with equal values share one style.
	 */
	private static HashMap<Integer, Style> styles = new HashMap<Integer, Style>();
	private static Style def,
	 systemErr,
	 systemOut;
	
	private JTextPane textPane;
	private Style style = def;
	private StyleContext context;
	private String lastSearch;
	private int lastIndex;
	
	/**
	 * Creates the canvas and registers it as destination for
	 * System.out and System.err output.
	 */
	public LoggingCanvas(){
		context = initStylesForTextPane();

		DefaultStyledDocument doc = new DefaultStyledDocument(context);
		// The filter gets MAX_LINES (1000) and is set before the pane uses the document, so every
		// insert passes through it.
		doc.setDocumentFilter(new MaxLinesDocumentFilter(MAX_LINES));
		
		textPane = new JTextPane(doc);
		setLayout(new BorderLayout());
		add(textPane, BorderLayout.CENTER);
		// Each new canvas registers another pair of destinations with the redirectors.
		SystemOutRedirector.getInstance().addOutputDestination(new SystemOut());
		SystemErrRedirector.getInstance().addOutputDestination(new SystemErr());
	}

	/**
	 * Sets colour for logging level in text area
	 * @param level the level
	 * @param color the color to apply
	 */
	public void setColor(Level level, Color color){
		String name = level.getName();
		int intLevel = level.intValue();
		// On first use the style is created with its default colour, and the foreground is then
		// overridden by a given colour; null keeps the colour the style has.
		Style style = getStyle(intLevel, name);
		if (color != null) StyleConstants.setForeground(style, color);
	}

	private Style getStyle(int intLevel, String name) {
		// Any thread may log, and the styles are shared by all canvases.
		synchronized (styles) {
			Style style = styles.get(intLevel);
			if (style == null){
				style = createStyle(name, getDefaultColor(intLevel));
				styles.put(intLevel, style);
			}
			return style;
		}
	}

	public void config(String message){
		appendString(message, getStyle(Level.CONFIG.intValue(), Level.CONFIG.getName()));
	}

	public void fine(String message){
		appendString(message, getStyle(Level.FINE.intValue(), Level.FINE.getName()));
	}
	
	public void finer(String message){
		appendString(message, getStyle(Level.FINER.intValue(), Level.FINER.getName()));
	}
	
	public void finest(String message){
		appendString(message, getStyle(Level.FINEST.intValue(), Level.FINEST.getName()));
	}
	
	public void info(String message){
		appendString(message, getStyle(Level.INFO.intValue(), Level.INFO.getName()));
	}

	public void severe(String message){
		appendString(message, getStyle(Level.SEVERE.intValue(), Level.SEVERE.getName()));
	}
	
	public void warning(String message){
		appendString(message, getStyle(Level.WARNING.intValue(), Level.WARNING.getName()));
	}
	
	/**
	 * Enables the System.out redirection, keeping the original stream enabled, or disables it.
	 * @param enabled true to enable
	 */
	public void setSystemOutEnabled(boolean enabled){
		if (enabled){
			SystemOutRedirector.getInstance().setEnabled(true);
			SystemOutRedirector.getInstance().setOriginalStreamEnabled(true);
		} else {
			SystemOutRedirector.getInstance().setEnabled(false);
		}
	}

	/**
	 * Enables the System.err redirection, keeping the original stream enabled, or disables it.
	 * @param enabled true to enable
	 */
	public void setSystemErrEnabled(boolean enabled){
		if (enabled){
			SystemErrRedirector.getInstance().setEnabled(true);
			SystemErrRedirector.getInstance().setOriginalStreamEnabled(true);
		} else {
			SystemErrRedirector.getInstance().setEnabled(false);
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.Component#requestFocus()
	 */
	public void requestFocus() {
		textPane.requestFocus();
	}
	
	private void appendString(final String message, final Style style) {
		// Inserts run on the event dispatch thread in call order, so any thread may append.
		SwingUtilities.invokeLater(new Runnable(){
			
			public void run() {
				try {
					textPane.getDocument().insertString(-1, message, style);
				} catch (BadLocationException e) {
					// Rethrown unchecked on the event dispatch thread.
					throw new IllegalArgumentException(e);
				}
			}
		});
	}

	private StyleContext initStylesForTextPane() {
		context = new StyleContext();
		// The other styles inherit from this one, so its font settings apply to all of them.
		def = context.getStyle(StyleContext.DEFAULT_STYLE);
		StyleConstants.setFontFamily(def, "SansSerif"); //$NON-NLS-1$
		StyleConstants.setFontSize(def, 12);
		StyleConstants.setForeground(def, new Color(0, 0, 0));
		systemOut = context.addStyle(LoggingCanvas.class.getName()+"systemOut", def); //$NON-NLS-1$
		StyleConstants.setAlignment(systemOut, StyleConstants.ALIGN_LEFT);
		systemErr = context.addStyle(LoggingCanvas.class.getName()+"systemErr", def); //$NON-NLS-1$
		StyleConstants.setForeground(systemErr, Color.red);
		return context;
	}

	private Style createStyle(String name, Color defaultColor) {
		Style style = context.addStyle(LoggingCanvas.class.getName() + name, def);
		StyleConstants.setForeground(style, defaultColor);
		return style;
	}
	
	/**
	 * Keyed by Level.intValue. Any value not listed, including custom levels, gets black.
	 */
	private Color getDefaultColor(int level){
		Color result;
		switch (level) {
		case 300 :	// FINEST
			result = new Color (0,0,255);
			break;
		case 400 :	// FINER
		result = new Color (0,0,204);
		break;
		case 500 :	// FINE
		result = new Color (0,0,170);
		break;
		case 700 :	// CONFIG
			result = new Color (0,187,0);
			break;
		case TimeStampLevel.TIMESTAMP_DEFAULT_INT :
			result = new Color (204,32,224);
			break;
		case 800 :	// INFO
			result = new Color (0,0,0);
			break;
		case 900 :	// WARNING
			result = new Color (255,187,0);
			break;
		case 1000 : // SEVERE
			result = new Color (255,0,0);
			break;
		default:
			result = new Color (0,0,0);
			break;
		}
		return result;
	}

	/**
	 * Sets the style logging
	 * @param style the used style
	 */
	public void setStyle(Style style){
		this.style = style;
	}

	/* (non-Javadoc)
	 * @see ch.e2e.io.OutputDestination#println()
	 */
	public void println() {
		println(""); //$NON-NLS-1$
	}

	
	/* (non-Javadoc)
	 * @see ch.e2e.io.OutputDestination#println(java.lang.String)
	 */
	public void println(String message) {
		// Uses the style last passed to setStyle.
		appendString(message+"\n", style); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see ch.e2e.io.OutputDestination#print(java.lang.String)
	 */
	public void print(String message) {
		appendString(message, style);
	}

	private class SystemOut implements OutputDestination{

		public void println() {
			appendString("\n", systemOut); //$NON-NLS-1$
		}
 
		public void println(String outString) {
			appendString(outString+"\n", systemOut); //$NON-NLS-1$
		}

		public void print(String outString) {
			appendString(outString, systemOut);
		}
		
	}

	private class SystemErr implements OutputDestination{

		public void println() {
			appendString("\n", systemErr); //$NON-NLS-1$
		}

		public void println(String outString) {
			appendString(outString+"\n", systemErr); //$NON-NLS-1$
		}

		public void print(String outString) {
			appendString(outString, systemErr);
		}
		
	}

	/**
	 * Clear logging canvas area
	 */
	public void clear() {
		textPane.setText(""); //$NON-NLS-1$
		textPane.select(0,0);
	}

	/**
	 * Find and select string in text
	 *  
	 */
	public void find(String textToFind){
		lastSearch = textToFind;
		Document doc = textPane.getDocument();
		try {
			// Always searches from the start of the document. No match leaves the selection and
			// lastIndex unchanged.
			int index = doc.getText(0, doc.getLength()).indexOf(textToFind);
			if (index != -1){
				lastIndex = index;
				textPane.select(index, index + textToFind.length());
			}
		} catch (BadLocationException e) {/* do nothing */}
	}

	/**
	 * Find next string in text
	 */
	public void findAgain(){
		if (lastSearch != null) {
			Document doc = textPane.getDocument();
			try {
				// Starts one past the last match, so overlapping matches are found: in "aaa",
				// searching "aa" selects offset 0 and then 1. There is no wrap, so after the last
				// match the selection stays.
				int index = doc.getText(0, doc.getLength()).indexOf(lastSearch,
						lastIndex + 1);
				if (index != -1) {
					lastIndex = index;
					textPane.select(index, index + lastSearch.length());
				}
			} catch (BadLocationException e) { /* do nothing */}
		}
	}

	
}
