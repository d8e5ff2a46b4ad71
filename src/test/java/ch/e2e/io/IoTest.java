/*
 * Checks that BOMReader chooses a charset from the byte order mark and drops the mark from what it
 * reads. It also runs round trips through Base64Tools for strings, byte arrays and files, in both
 * plain and chunked forms.
 */
package ch.e2e.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.Reader;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IoTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Builds the mark bytes followed by the text encoded in the given charset, and reads them one
     * char at a time through BOMReader until -1. The returned text equals the input only if the
     * reader decoded with the charset that matches the mark.
     */
    private static String read(byte[] mark, String text, String charset) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(mark);
        bytes.write(text.getBytes(charset));
        Reader reader = new BOMReader(new ByteArrayInputStream(bytes.toByteArray()));
        StringBuilder result = new StringBuilder();
        for (int c; (c = reader.read()) != -1;) {
            result.append((char) c);
        }
        reader.close();
        return result.toString();
    }

    @Test
    public void bomReaderPicksTheCharsetByTheMarkAndDropsIt() throws Exception {
        // The three characters take one, two and three bytes in UTF-8, so a wrong charset would
        // show up in the result.
        String text = "A\u00e9\u20ac";
        assertEquals(text, read(new byte[] {(byte) 0xef, (byte) 0xbb, (byte) 0xbf}, text, "UTF-8"));
        assertEquals(text, read(new byte[] {(byte) 0xfe, (byte) 0xff}, text, "UTF-16BE"));
        assertEquals(text, read(new byte[] {(byte) 0xff, (byte) 0xfe}, text, "UTF-16LE"));
        assertEquals(text, read(new byte[] {0, 0, (byte) 0xfe, (byte) 0xff}, text, "UTF-32BE"));
        // The UTF-32LE mark begins with the same two bytes as the UTF-16LE mark, so these two
        // cases are told apart only by the bytes that follow.
        assertEquals(text, read(new byte[] {(byte) 0xff, (byte) 0xfe, 0, 0}, text, "UTF-32LE"));
        // Without a mark, texts of 5, 3, 1 and 0 bytes come back unchanged, so bytes read while
        // looking for a mark are not lost or doubled.
        assertEquals("ABCDE", read(new byte[0], "ABCDE", "US-ASCII"));
        assertEquals("ABC", read(new byte[0], "ABC", "US-ASCII"));
        assertEquals("A", read(new byte[0], "A", "US-ASCII"));
        assertEquals("", read(new byte[0], "", "US-ASCII"));
    }

    @Test
    public void base64EncodesAndDecodesStringsBytesAndFiles() throws Exception {
        assertEquals("aGVsbG8=", Base64Tools.encodeToString("hello"));
        assertEquals("hello", Base64Tools.decodeToString("aGVsbG8="));
        assertArrayEquals(new byte[] {0, -1, 7}, Base64Tools.decodeToBytes(Base64Tools.encodeToString(new byte[] {0, -1, 7})));

        // The 200 bytes encode to 268 characters (67 groups of 4), which is more than one
        // 76-character line, so the chunked output has to break.
        byte[] data = new byte[200];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        String chunked = Base64Tools.encodeToStringChunked(data);
        // Each line of the chunked output is at most 76 characters, and lines are separated by
        // CRLF.
        for (String line : chunked.split("\r\n")) {
            assertTrue(line.length() <= 76);
        }
        assertTrue(chunked.split("\r\n").length > 1);
        // Removing the line breaks gives exactly the plain encoding, and the decoder reads the
        // chunked text directly.
        assertEquals(Base64Tools.encodeToString(data), chunked.replace("\r\n", ""));
        assertArrayEquals(data, Base64Tools.decodeToBytes(chunked));

        File plain = tmp.newFile();
        Files.write(plain.toPath(), data);
        // encodeToFileChunked returns a new file holding the same text as the chunked string.
        // decodeToFile(File) returns a file with the original bytes, and decodeToFile(String,
        // File) writes into the file it is given.
        File encoded = Base64Tools.encodeToFileChunked(plain);
        assertEquals(chunked, new String(Files.readAllBytes(encoded.toPath())));
        assertEquals(Base64Tools.encodeToString(data), new String(Files.readAllBytes(Base64Tools.encodeToFile(plain).toPath())));
        assertArrayEquals(data, Files.readAllBytes(Base64Tools.decodeToFile(encoded).toPath()));
        File decoded = tmp.newFile();
        Base64Tools.decodeToFile(chunked, decoded);
        assertArrayEquals(data, Files.readAllBytes(decoded.toPath()));
    }
}
