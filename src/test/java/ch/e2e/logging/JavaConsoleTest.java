/*
 * Drives the Swing logging console end to end. A LogManager configuration opens the JavaConsole,
 * whose LoggingCanvas shows log records coloured by level together with text printed to System.out
 * and System.err. Further tests switch the stream capture off and on, press the Clear button, push
 * past the line cap, and step through find and findAgain. A MaxLinesDocumentFilter is also tested
 * on its own. Before reading the pane, the helpers wait for the event thread, so text posted there
 * is present when it is read.
 */
package ch.e2e.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.util.logging.Logger;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.Test;

public class JavaConsoleTest {

    /**
     * invokeAndWait returns only after every event queued before it has run, so posting an empty
     * task works as a barrier.
     */
    private static void waitForEventThread() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {}
        });
    }

    /**
     * Depth-first search of the AWT component tree, starting with the component itself. It returns
     * the first instance of the given type, or null when there is none.
     */
    @SuppressWarnings("unchecked")
    static <T> T find(Component component, Class<T> type) {
        if (type.isInstance(component)) {
            return (T) component;
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                T found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static JTextPane pane(LoggingCanvas canvas) {
        return find(canvas, JTextPane.class);
    }

    private static String text(LoggingCanvas canvas) throws Exception {
        waitForEventThread();
        return pane(canvas).getText();
    }

    /**
     * Finds the first occurrence of the message in the pane text and reads the foreground
     * attribute of the character element at that offset.
     */
    private static Color colorOf(LoggingCanvas canvas, String message) throws Exception {
        StyledDocument doc = pane(canvas).getStyledDocument();
        int index = text(canvas).indexOf(message);
        assertTrue(message, index >= 0);
        return StyleConstants.getForeground(doc.getCharacterElement(index).getAttributes());
    }

    @Test
    public void loggingConfigurationOpensTheConsoleWithRecordsAndSystemStreams() throws Exception {
        String handler = LoggingCanvasHandler.class.getName();
        // Sends all levels to the canvas handler, opens the console class, captures System.out and
        // System.err, sets the warning colour to #00FF00, and opens the ch.e2e.console logger to
        // all levels.
        String config = "handlers=" + handler + "\n"
            + handler + ".level=ALL\n"
            + handler + ".loggingframe.class=" + JavaConsole.class.getName() + "\n"
            + handler + ".loggingframe.open=true\n"
            + handler + ".loggingframe.systemout=true\n"
            + handler + ".loggingframe.systemerr=true\n"
            + handler + ".color.warning=#00FF00\n"
            + "ch.e2e.console.level=ALL\n";
        LogManager.initialize(new ByteArrayInputStream(config.getBytes()));
        Logger logger = LogManager.getLogger("ch.e2e.console");
        logger.severe("severe record");
        logger.warning("warning record");
        logger.config("config record");
        System.out.println("printed to out");
        System.err.println("printed to err");

        JavaConsole console = JavaConsole.getInstance();
        LoggingCanvas canvas = find(console, LoggingCanvas.class);
        assertNotNull(canvas);
        // Severe shows in red, warning in the configured green, and config in 0,187,0. Text from
        // System.out keeps the pane's default foreground, and text from System.err is red.
        assertEquals(new Color(255, 0, 0), colorOf(canvas, "severe record"));
        assertEquals(new Color(0, 255, 0), colorOf(canvas, "warning record"));
        assertEquals(new Color(0, 187, 0), colorOf(canvas, "config record"));
        assertEquals(pane(canvas).getForeground(), colorOf(canvas, "printed to out"));
        assertEquals(Color.red, colorOf(canvas, "printed to err"));
        waitForEventThread();
        assertTrue(console.isVisible());
        // Loads an empty configuration in place of the one above.
        LogManager.initialize(new ByteArrayInputStream(new byte[0]));
    }

    @Test
    public void disabledSystemStreamsNoLongerReachTheConsole() throws Exception {
        JavaConsole console = JavaConsole.getInstance();
        LoggingCanvas canvas = find(console, LoggingCanvas.class);
        // Text printed while capture is off never shows up, and capture works again once it is
        // switched back on.
        console.setSystemOutEnabled(false);
        console.setSystemErrEnabled(false);
        System.out.println("out while disabled");
        System.err.println("err while disabled");
        console.setSystemOutEnabled(true);
        console.setSystemErrEnabled(true);
        System.out.println("out enabled again");
        String text = text(canvas);
        assertFalse(text.contains("while disabled"));
        assertTrue(text.contains("out enabled again"));
    }

    @Test
    public void clearButtonEmptiesTheConsoleAndTheCapStillHolds() throws Exception {
        JavaConsole console = JavaConsole.getInstance();
        LoggingCanvas canvas = find(console, LoggingCanvas.class);
        // 1098 lines: the oldest are dropped, and the filter counts 999 lines, one short of the cap
        for (int i = 0; i < 1098; i++) {
            canvas.info("line " + i + "\n");
        }
        String text = text(canvas);
        // numberOfLines is applied to the whole pane text, and the result has to stay within the
        // cap of 1000.
        assertTrue(MaxLinesDocumentFilter.numberOfLines(text) <= 1000);
        assertTrue(text.endsWith("line 1097\n"));

        // The first Button in the console tree is the Clear button. Its action event is dispatched
        // on the event thread.
        final Button clear = find(console, Button.class);
        assertEquals("Clear", clear.getLabel());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                clear.dispatchEvent(new ActionEvent(clear, ActionEvent.ACTION_PERFORMED, "Clear"));
            }
        });
        assertEquals("", text(canvas));
        // After clearing, new text is appended to an empty document.
        canvas.info("after\n");
        assertEquals("after\n", text(canvas));
    }

    @Test
    public void findSelectsMatchesInTurn() throws Exception {
        // "abc" occurs at offsets 0, 6 and 12. find selects the match at 0, and findAgain moves
        // the selection to 6–9.
        LoggingCanvas canvas = new LoggingCanvas();
        canvas.info("abc x abc y abc\n");
        JTextPane pane = pane(canvas);
        // Called only for its wait on the event thread, so the inserted text is in the pane before
        // searching.
        text(canvas);
        canvas.find("abc");
        assertEquals(0, pane.getSelectionStart());
        canvas.findAgain();
        assertEquals(6, pane.getSelectionStart());
        assertEquals(9, pane.getSelectionEnd());
        // A search with no match leaves the earlier selection at 6, and findAgain after it leaves
        // the selection there too.
        canvas.find("none");
        assertEquals(6, pane.getSelectionStart());
        canvas.findAgain();
        assertEquals(6, pane.getSelectionStart());
    }

    @Test
    public void maxLinesFilterDropsTheOldestLines() throws BadLocationException {
        PlainDocument doc = new PlainDocument();
        // With this filter, nine single-line inserts keep only l3 to l9, a nine-line insert keeps
        // its own last seven lines, and one more line then grows the text to eight lines.
        doc.setDocumentFilter(new MaxLinesDocumentFilter(10, 2));
        for (int i = 1; i <= 9; i++) {
            doc.insertString(doc.getLength(), "l" + i + "\n", null);
        }
        assertEquals("l3\nl4\nl5\nl6\nl7\nl8\nl9\n", doc.getText(0, doc.getLength()));
        doc.insertString(doc.getLength(), "a\nb\nc\nd\ne\nf\ng\nh\ni\n", null);
        assertEquals("c\nd\ne\nf\ng\nh\ni\n", doc.getText(0, doc.getLength()));
        doc.insertString(doc.getLength(), "y\n", null);
        assertEquals("c\nd\ne\nf\ng\nh\ni\ny\n", doc.getText(0, doc.getLength()));
    }
}
