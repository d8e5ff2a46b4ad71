package ch.e2e.logging;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * The <code>MaxLinesDocumentFilter</code> is a <code>DocumentFilter</code>
 * implementation to limit the number of lines of a document shown in a
 * <code>JTextArea</code>, for example.
 */
class MaxLinesDocumentFilter extends DocumentFilter {

	private final int maxLines;
	private final int freeLines;

	private int lines = 1;

	/**
	 * Creates a <code>MaxLinesDocumentFilter</code> immplementation and
	 * initialize this with <code>maxLines</code> and <code>maxLines / 10</code>
	 * as the maximum and the free lines.
	 * 
	 * @param maxLines the maximum number of lines allowed.
	 */
	MaxLinesDocumentFilter(int maxLines) {
		this(maxLines, maxLines / 10);
	}

	/**
	 * Creates a <code>MaxLinesDocumentFilter</code> immplementation and
	 * initialize this with <code>maxLines</code> as maximum lines and
	 * <code>freeLines</code> as the optimum number of lines.
	 * 
	 * @param maxLines the maximum number of lines allowed.
	 * @param freeLines the free lines when deleting lines.
	 */
	MaxLinesDocumentFilter(int maxLines, int freeLines) {
		this.maxLines = maxLines;
		this.freeLines = freeLines;
	}

	public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {

		int newLines = numberOfLines(string);
		if (isReplaceCompletely(newLines)) {
			replaceCompletely(fb, string, newLines, attr);
		} else if (isReplacePartially(newLines)) {
			replacePartially(fb, string, newLines, attr);
		} else {
			insert(fb, string, newLines, attr);
		}

	}

	private boolean isReplaceCompletely(int newLines) {
		return newLines > (maxLines - freeLines);
	}

	private void replaceCompletely(FilterBypass fb, String string, int newLines, AttributeSet attr) throws BadLocationException {
		super.replace(fb, 0, fb.getDocument().getLength(), removeLeadingLines(string, newLines + freeLines - maxLines), attr);
		lines = maxLines - freeLines;
	}

	private boolean isReplacePartially(int newLines) {
		return (lines + newLines) > maxLines;
	}

	private void replacePartially(FilterBypass fb, String string, int newLines, AttributeSet attr) throws BadLocationException {
		super.remove(fb, 0, offsetOfLine(fb.getDocument().getText(0, fb.getDocument().getLength()), newLines + lines + freeLines - maxLines - 1));
		super.insertString(fb, fb.getDocument().getLength(), string, attr);
		lines = maxLines - freeLines;
	}

	private void insert(FilterBypass fb, String string, int newLines, AttributeSet attr) throws BadLocationException {
		super.insertString(fb, fb.getDocument().getLength(), string, attr);
		lines += newLines - 1;
	}

	public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
		super.remove(fb, offset, length);
		lines = Math.max(1, numberOfLines(fb.getDocument().getText(0, fb.getDocument().getLength())));
	}

	public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Der Text dieses DocumentFilter wird _immer_ von vorne gekuerzt.
	 * <p>
	 * <p>
	 * Vorbedingungen: <code>0 < n <= numberOfLines(text);</code></p>
	 * 
	 * @param text Text dessen Zeilen geloescht werden soll
	 * @param n Anzahl zu loeschenden Zeilen.
	 * @return Text ohne den ersten <code>n</code> Zeilen.
	 */
	private static String removeLeadingLines(String text, int n) {
		return text.substring(offsetOfLine(text, n));
	}

	/**
	 * Get the offset position in the string at which the nth line starts
	 * 
	 * @param text The <code>String</code>object from which to retrieve the line
	 * @param n The line number. the first line in the document has number zero.
	 * @return The offset of the nth line.
	 * @throws IndexOutOfBoundsException If the <code>n</code> index is negative
	 *             or if the index is greater than the number of lines.
	 */
	static int offsetOfLine(String text, int n) {
		if (n < 0) {
			throw new IndexOutOfBoundsException("Line number out of bounds: " + n);
		}
		int i = n;
		int pos = 0;
		while ((i-- > 0) && (pos = (text.indexOf('\n', pos) + 1)) != 0) {}
		if (i < 0) {
			return pos;
		} else {
			throw new IndexOutOfBoundsException("Line number out of bounds: " + n);
		}
	}

	/**
	 * Standardmethode um die Anzahl der Zeilen im String zu bestimmen.
	 * 
	 * @param s Text dessen Zeilen gezaehlt werden soll.
	 * @return Anzahl Zeilen.
	 */
	static int numberOfLines(String s) {
		if (s == null || s.isEmpty()) {
			return 0;
		}
		int lines = 1;
		int pos = 0;
		while ((pos = (s.indexOf('\n', pos) + 1)) != 0) {
			lines++;
		}
		return lines;
	}
}
