/*
 * Builds a Swing window that shows captured console output, a memory readout and a Clear button,
 * with Ctrl+F and F3 searching the text. getInstance creates one shared frame, gives it a
 * LoggingCanvas through initialize and turns on the System.out and System.err redirectors. The
 * canvas is set only by initialize, so the Clear button and the search keys need it to have been
 * called first. A timer refreshes the memory label every two seconds while the frame is shown and
 * is cancelled when it is hidden.
 */
package ch.e2e.logging;

import ch.e2e.io.SystemErrRedirector;
import ch.e2e.io.SystemOutRedirector;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.event.WindowStateListener;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Frame to display java logging messages
 *
 */
public class JavaConsole extends JFrame implements LoggingFrame {

	/**
	 * Shared instance used by getInstance, revertVisibility and open; the constructor also assigns
	 * it, so the most recently built frame wins.
	 */
	private static JavaConsole console;
	private LoggingCanvas loggingCanvas;
	private Label memoryLabel;
	/**
	 * Null while the frame is hidden; componentShown makes a new timer each time and
	 * componentHidden cancels it and clears this field.
	 */
	private Timer memoryTimer;
	
	/**
	 * Creates a java Console frame
	 */
	public JavaConsole() {
		super("Java Console");
		setBounds(20,20,400,600);

		getContentPane().add(createSouthPanel(), BorderLayout.SOUTH);

		addKeyBindings();
		addWindowListener(new WindowListener(){

			public void windowOpened(WindowEvent e) {
			}

			public void windowClosing(WindowEvent e) {
			}

			public void windowClosed(WindowEvent e) {
			}

			public void windowIconified(WindowEvent e) {
			}

			public void windowDeiconified(WindowEvent e) {
			}

			public void windowActivated(WindowEvent e) {
			}

			public void windowDeactivated(WindowEvent e) {
			}
		});
		addWindowStateListener(new WindowStateListener(){
			public void windowStateChanged(WindowEvent e) {
			}
		});
		addComponentListener(new ComponentListener(){
			public void componentResized(ComponentEvent e) {
			}

			public void componentMoved(ComponentEvent e) {
			}

			public void componentShown(ComponentEvent e) {
				// Each show starts a fresh timer, because a cancelled java.util.Timer cannot be
				// scheduled again.
				memoryTimer = new Timer();
				memoryTimer.schedule(new TimerTask(){
					public void run() {
						// Integer division turns bytes into whole megabytes, for example a
						// totalMemory of 256,000,000 shows as 256.
						memoryLabel.setText("Memory usage: " + Runtime.getRuntime().totalMemory()/1000000 + " / " + Runtime.getRuntime().maxMemory()/1000000);
					}
				}, 0, 2000);
			}

			public void componentHidden(ComponentEvent e) {
				// A hide event without an earlier show finds no timer and does nothing.
				if (memoryTimer != null){
					memoryTimer.cancel();
					memoryTimer.purge();
					memoryTimer = null;
				}
			}
		});
		// Registers this frame as the shared console even when the constructor is called directly
		// rather than through getInstance.
		console = this;
	}

	/**
	 * Returns the instance of the Java Console
	 * @return the instance
	 */
	public static JavaConsole getInstance(){
		if (console == null){
			console = new JavaConsole();
			console.initialize(new LoggingCanvas());
			// The canvas is created before the redirectors are enabled, and its constructor
			// registers its own output destinations with them.
			console.setSystemErrEnabled(true);
			console.setSystemOutEnabled(true);
		}
		return console;
	}
	
	/**
	 * Initializes the console with a LoggingCanvas
	 * @param loggingCanvas the LoggingCanvas to use
	 */
	public void initialize(LoggingCanvas loggingCanvas){
		this.loggingCanvas = loggingCanvas;
		this.loggingCanvas.setAutoscrolls(true);
		JScrollPane scrollPane = new JScrollPane(loggingCanvas, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		this.getContentPane().add(scrollPane, BorderLayout.CENTER);
	}
	
	/**
	 * Shows/Hides the Java Console.
	 */
	public static void revertVisibility(){
		// Before any instance exists this call does nothing.
		if (console != null){
			console.setVisible(!console.isVisible());
		}
	}
	
	/* (non-Javadoc)
	 * @see ch.e2e.logging.LoggingFrame#open()
	 */
	public void open() {
		// The frame is shown on the event dispatch thread, so open may be called from any thread.
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				console.setVisible(true);
			}
		});
	}

	/* (non-Javadoc)
	 * @see ch.e2e.logging.LoggingFrame#setSystemOutEnabled(boolean)
	 */
	public void setSystemOutEnabled(boolean enabled){
		// Enabling switches on both redirection and the original stream; disabling only switches
		// redirection off and leaves the original-stream flag as it was.
		if (enabled){
			SystemOutRedirector.getInstance().setEnabled(true);
			SystemOutRedirector.getInstance().setOriginalStreamEnabled(true);
		} else {
			SystemOutRedirector.getInstance().setEnabled(false);
		}
	}

	/* (non-Javadoc)
	 * @see ch.e2e.logging.LoggingFrame#setSystemErrEnabled(boolean)
	 */
	public void setSystemErrEnabled(boolean enabled){
		if (enabled){
			SystemErrRedirector.getInstance().setEnabled(true);
			SystemErrRedirector.getInstance().setOriginalStreamEnabled(true);
		} else {
			SystemErrRedirector.getInstance().setEnabled(false);
		}
	}
	
	/**
	 * Creates panel with - java memory monitor and action buttons
	 * @return the created panel
	 */
	private Component createSouthPanel() {
		// Two rows of equal height, with the memory label on top and the button row below.
		Panel south = new Panel(new GridLayout(2,1));
		south.add(getMemoryMonitor());
		south.add(getButtonPanel());
		return south;
	}

	/**
	 * Creates panel with - Action Button
	 * @return the created panel
	 */
	private Panel getButtonPanel() {
		Panel p = new Panel();
		Button b = new Button("Clear");
		b.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				loggingCanvas.clear();
			}
		});
		p.add(b);
		return p;
	}
	
	/**
	 * Creates componennt with - java memory monitor
	 * @return the created panel
	 */
	private Component getMemoryMonitor() {
		memoryLabel = new Label ("Memory usage: " + Runtime.getRuntime().totalMemory()/1000 + " / " + Runtime.getRuntime().maxMemory()/1000);
		return memoryLabel;
	}

	
	private void addKeyBindings(){
		// bind key strokes to the root pane of this frame
		InputMap inputMap = getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		ActionMap actionMap = getRootPane().getActionMap();

		inputMap.put(KeyStroke.getKeyStroke("control F"), "ch.e2e.logging.find");
		actionMap.put("ch.e2e.logging.find",
				new AbstractAction("ch.e2e.logging.find") {
					public void actionPerformed(ActionEvent event) {
						// The modal dialog blocks here until it is hidden; a null selection starts
						// it with an empty field.
						String textToFind = new FindDialog().getTextToFind(null);
						// Cancel, closing the dialog or confirming an empty field gives null or
						// "", and then nothing is searched.
						if (textToFind != null && textToFind.length() > 0) {
							// Focus goes back to the text pane so that the match find selects
							// there is shown as the selection.
							loggingCanvas.requestFocus();
							loggingCanvas.find(textToFind);
						}
					}
				}
		);


		inputMap.put(KeyStroke.getKeyStroke("F3"), "find.again");
		actionMap.put("find.again",
				new AbstractAction("find.again") {
					public void actionPerformed(ActionEvent event) {
						// Continues from one character after the previous match; if there was no
						// earlier search, the canvas does nothing.
						loggingCanvas.findAgain();
					}
				}
		);
		
	}
	
	private class FindDialog extends JDialog{
		
		private JTextField textToFind;
		private String result;
		
		private FindDialog(){
			// The true flag makes the dialog modal, which lets getTextToFind read result right
			// after setVisible returns.
			super(JavaConsole.this, "Find ...", true);
			createGui();
		}
		
		private String getTextToFind(String selection){
			// Resetting result means that closing the window without Ok or Enter returns null.
			result = null;
			if (selection != null){
				textToFind.setText(selection);
				textToFind.setSelectionStart(0);
				textToFind.setSelectionEnd(selection.length());
			}
			else {
				textToFind.setText("");
				textToFind.setSelectionStart(0);
				textToFind.setSelectionEnd(0);
			}
			pack();
			centerOnOwner();
			// Blocks until Enter, Ok or Cancel hides the dialog; dispose then frees it, because
			// every search builds a new dialog.
			setVisible(true);
			dispose();
			return result;
		}
		
		private void createGui(){
			textToFind = new JTextField(40);
			textToFind.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					result = textToFind.getText();
					setVisible(false);
				}
			});
			getContentPane().add(textToFind);

			JPanel buttonPanel = new JPanel();
			
			JButton ok = new JButton("Ok");
			buttonPanel.add(ok);
			ok.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					result = textToFind.getText();
					setVisible(false);
				}
			});

			JButton cancel = new JButton("Cancel");
			buttonPanel.add(cancel);
			cancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					result = null; // indicates cancellation
					setVisible(false);
				}
			});
			getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		}
		
		private void centerOnOwner(){
			Rectangle bounds = JavaConsole.this.getBounds();
			Dimension dialogSize = this.getSize();
			// For example, a console at x 20 with width 400 and a dialog 500 wide gives 20 + (400
			// - 500) / 2 = -30, which is clamped to 0 so the dialog stays on screen.
			int xPos = bounds.x +  (bounds.width - dialogSize.width) / 2;
			if ( xPos < 0 ) xPos = 0;
			int yPos = bounds.y +  (bounds.height - dialogSize.height) / 2;
			if ( yPos < 0 ) yPos = 0;
			setBounds(xPos, yPos,  dialogSize.width, dialogSize.height);
		}
	}
	

}
