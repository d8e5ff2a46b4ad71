package ch.e2e.net;

/**
 * A file sent through a FileServer: its name and its content.
 */
public class FileObject {

	private String filename;

	private byte[] data;

	public FileObject(String filename, byte[] data) {
		this.filename = filename;
		this.data = data;
	}

	public String getFilename() {
		return filename;
	}

	public byte[] getData() {
		return data;
	}

	public String toString() {
		return filename;
	}
}
