/*
 * Callbacks around each stylesheet load, with separate start and finished events for classpath and
 * file-system sources.
 */
package ch.e2e.transformer;

import java.util.EventListener;

public interface TransformerLoadListener extends EventListener {

	public void startLoadingFromClasspath(String filename);

	public void startLoadingFromFileSystem(String filename);

	public void loadedFromClasspath(String filename);

	public void loadedFromFileSystem(String filename);

}
