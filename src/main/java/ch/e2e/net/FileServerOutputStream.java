/*
 * Writes FileObject and String values as marker and length lines followed by raw bytes in chunks
 * of at most BUFF_SIZE, reporting progress to an optional FileServerOutput.
 */
package ch.e2e.net;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileServerOutputStream implements FileServerConstants {

	private OutputStream out;

	private FileServerOutput output;

	public FileServerOutputStream(OutputStream out, FileServerOutput output) throws IOException {
		this.out = out;
		this.output = output;
	}

	public void close() throws IOException {
		out.close();
	}

	public void writeObject(Object obj) throws IOException {
		if (obj instanceof FileObject) {
			writeObject((FileObject) obj);
		} else if (obj instanceof String) {
			writeObject((String) obj);
		} else {
			// A null obj throws NullPointerException from getClass here.
			throw new IllegalArgumentException(obj.getClass().getName() + " not supported in FileServerOutputStream.writeObject");
		}
	}

	public void setOutput(FileServerOutput output) {
		this.output = output;
	}

	private void writeObject(FileObject file) throws IOException {
		if (output != null) {
			output.transferStart(file.getFilename());
		}
		writeProtocolLine(FILENAME);
		writeProtocolLine(file.getFilename());
		byte[] data = file.getData();
		writeData(data);
		if (output != null) {
			output.transferEnd(file.getFilename());
		}
	}

	private void writeData(byte[] data) throws IOException {
		writeProtocolLine(CONTENT_LENGTH);
		int contentLength = data.length;
		writeProtocolLine(String.valueOf(contentLength));
		byte[] buffer = new byte[BUFF_SIZE];
		// An empty payload sends only the two header lines.
		boolean dataMissing = contentLength > 0;
		int bytes2Read;
		int writtenBytes = 0;
		ByteArrayInputStream in = new ByteArrayInputStream(data);
		while (dataMissing) {
			synchronized (in) {
				synchronized (out) {
					int rest = contentLength - writtenBytes;
					bytes2Read = rest < BUFF_SIZE ? rest : BUFF_SIZE;
					// A byte array read returns the full requested count, so each pass writes the
					// smaller of rest and 4096.
					int amountRead = in.read( buffer, 0, bytes2Read );
					out.write( buffer, 0, amountRead );
					writtenBytes += amountRead;
					if (output != null) {
						output.log(writtenBytes + " bytes of " + contentLength + " written");
					}
					dataMissing = (writtenBytes < contentLength);
				}
			}
		}
		// This flush pushes out the header lines as well, since writeProtocolLine does not flush.
		out.flush();
	}

	private void writeObject(String string) throws IOException {
		writeProtocolLine(STRING);
		writeData(string.getBytes());
	}

	void writeProtocolLine(String s) throws IOException {
		// The reader splits on line feeds, so s must contain none to arrive as one line.
		out.write((s + '\n').getBytes());
	}
}
