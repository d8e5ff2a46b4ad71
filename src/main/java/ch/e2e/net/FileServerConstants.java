/*
 * Marker lines and chunk size shared by the reading and writing sides of the transfer protocol.
 */
package ch.e2e.net;

public interface FileServerConstants {

	public static final String FILENAME = "[FILENAME]";

	public static final String CONTENT_LENGTH = "[CONTENT-LENGTH]";

	public static final String STRING = "[STRING]";

	public static final String TRANSFER_ABORTED = "[TRANSFER_ABORTED]";

	public static final String TRANSFER_SUCCESSFULL = "[TRANSFER_SUCCESSFULL]";

	public static final int BUFF_SIZE = 4096;
}
