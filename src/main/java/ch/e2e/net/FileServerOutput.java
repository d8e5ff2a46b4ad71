/*
 * Callbacks for progress messages and the start and end of each file transfer.
 */
package ch.e2e.net;

public interface FileServerOutput {

	public void log(String status);

	public void transferStart(String filename);

	public void transferEnd(String filename);
}
