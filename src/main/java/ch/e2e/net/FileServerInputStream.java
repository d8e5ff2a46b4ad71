/*
 * Reads objects in the line-based protocol that FileServerOutputStream writes. Each object starts
 * with a marker line; a file adds its name, and both files and strings then send a CONTENT_LENGTH
 * line, a decimal length line and that many raw bytes. An optional FileServerOutput is told about
 * progress and about file start and end.
 */
package ch.e2e.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileServerInputStream implements FileServerConstants {

	private InputStream in;

	private FileServerOutput output;

	public FileServerInputStream(InputStream in, FileServerOutput output) throws IOException {
		this.in = in;
		this.output = output;
	}

	public void close() throws IOException {
		in.close();
	}

	public Object readObject() throws IOException {
		Object result = null;
		String line = readProtocolLine();
		// Null comes back at end of stream, and also for an unknown marker.
		if (line == null) {
			result = null;
		} else if (line.equals(FILENAME)) {
			result = readFile();
		} else if (line.equals(STRING)) {
			result = readString();
		}
		return result;
	}

	public void setOutput(FileServerOutput output) {
		this.output = output;
	}

	private Object readFile() throws IOException {
		Object result = null;
		String filename = readProtocolLine();
		if (output != null) {
			// Start is reported before the length is checked, but the end is reported only after
			// all data arrives, so a failed transfer reports a start without an end.
			output.transferStart(filename);
		}

		String line = readProtocolLine();
		if (CONTENT_LENGTH.equals(line)) {
			line = readProtocolLine();
			// A non-numeric length throws NumberFormatException, not IOException.
			int contentLength = Integer.parseInt(line);
			if (output != null) {
				output.log("Content length: " + line);
			}
			ByteArrayOutputStream out = readData(contentLength);
			result = new FileObject(filename, out.toByteArray());
			if (output != null) {
				output.transferEnd(filename);
			}
		} else {
			throw new IOException("Wrong protocol.");
		}
		return result;
	}

	private ByteArrayOutputStream readData(int contentLength) throws IOException {
		if (contentLength < 0) {
			throw new IOException("Wrong protocol.");
		}
		// A zero length still runs the loop once, reading zero bytes and ending.
		ByteArrayOutputStream out = new ByteArrayOutputStream(contentLength < BUFF_SIZE ? contentLength : BUFF_SIZE);
		byte[] buffer = new byte[BUFF_SIZE];
		boolean dataMissing = true;
		int bytes2Read;
		int readBytes = 0;
		while (dataMissing) {
			synchronized (in) {
				synchronized (out) {
					int rest = contentLength - readBytes;
					bytes2Read = rest < BUFF_SIZE ? rest : BUFF_SIZE;
					if (output != null) {
						output.log("reading " + bytes2Read + " bytes");
					}
					// read may return fewer bytes than asked, so the loop runs until the total
					// reaches contentLength; 10000 bytes in full reads come as 4096, 4096 and
					// 1808.
					int amountRead = in.read(buffer, 0, bytes2Read);
					if (amountRead < 0) {
						throw new IOException("Unexpected end of stream.");
					}
					out.write(buffer, 0, amountRead);
					readBytes += amountRead;
					if (output != null) {
						output.log(readBytes + " bytes of " + contentLength + " read");
					}
					dataMissing = (readBytes < contentLength);
				}
			}
		}
		return out;
	}

	private String readString() throws IOException {
		String line = readProtocolLine();
		String result = null;
		if (CONTENT_LENGTH.equals(line)) {
			line = readProtocolLine();
			int contentLength = Integer.parseInt(line);
			ByteArrayOutputStream out = readData(contentLength);
			result = new String(out.toByteArray());
		} else {
			throw new IOException("Wrong protocol.");
		}
		return result;
	}

	/**
	 * Reads one protocol line up to the next line feed.
	 * 
	 * @return the line read, or <code>null</code> at the end of the stream.
	 * @throws IOException if reading from the stream fails.
	 */
	String readProtocolLine() throws IOException {
        String result = null;
        // in.read returns -1 at end of stream, which casts to the char 0xFFFF, while a real byte
        // casts to 0 through 255, so the test tells them apart.
        char c = (char) in.read();
        if (c != (char) -1) {
            // the bytes of the line are decoded together, as the writer encoded them
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            // A line ends at a line feed or at end of stream; a carriage return is kept.
            while (c != '\n' && c != (char) -1) {
                line.write(c);
                c = (char) in.read();
            }
            result = new String(line.toByteArray());
        }
		return result;
	}
}
