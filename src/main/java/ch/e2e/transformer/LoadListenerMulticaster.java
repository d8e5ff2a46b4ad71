/*
 * Lets several TransformerLoadListener objects share one field. The class is itself a listener,
 * and each of its four callbacks passes the same filename on to the inherited members a and b.
 * TransformerLoader stores whatever addListener and removeListener return, and calls that value as
 * if it were a single listener.
 */
package ch.e2e.transformer;

import ch.e2e.event.EventMulticaster;

public class LoadListenerMulticaster extends EventMulticaster<TransformerLoadListener> implements TransformerLoadListener {

	/**
	 * Callers must replace their own reference with the returned listener, as TransformerLoader
	 * does. The class handed to addInternal is this type.
	 */
	public static TransformerLoadListener addListener(TransformerLoadListener a, TransformerLoadListener b) {
		return (TransformerLoadListener) addInternal(a, b, LoadListenerMulticaster.class);
	}

	public static TransformerLoadListener removeListener(TransformerLoadListener l, TransformerLoadListener old) {
		return (TransformerLoadListener) removeInternal(l, old);
	}

	/* (non-Javadoc)
	 * @see ch.e2e.transformer.TransformerLoadListener#startLoadingFromClasspath(java.lang.String)
	 */
	@Override
	public void startLoadingFromClasspath(String filename) {
		// In each of the four callbacks, a is called before b with the same filename.
		a.startLoadingFromClasspath(filename);
		b.startLoadingFromClasspath(filename);
	}

	/* (non-Javadoc)
	 * @see ch.e2e.transformer.TransformerLoadListener#startLoadingFromFileSystem(java.lang.String)
	 */
	@Override
	public void startLoadingFromFileSystem(String filename) {
		a.startLoadingFromFileSystem(filename);
		b.startLoadingFromFileSystem(filename);
	}

	/* (non-Javadoc)
	 * @see ch.e2e.transformer.TransformerLoadListener#loadedFromClasspath(java.lang.String)
	 */
	@Override
	public void loadedFromClasspath(String filename) {
		a.loadedFromClasspath(filename);
		b.loadedFromClasspath(filename);
	}

	/* (non-Javadoc)
	 * @see ch.e2e.transformer.TransformerLoadListener#loadedFromFileSystem(java.lang.String)
	 */
	@Override
	public void loadedFromFileSystem(String filename) {
		a.loadedFromFileSystem(filename);
		b.loadedFromFileSystem(filename);
	}
}
