/*
 * Compiles XSLT stylesheets into Transformer or Templates objects through one static factory. The
 * factory is picked once at class load: Saxon if present, else the JAXP default, with its URI
 * resolver wrapped in E2EURIResolver. A name may first be mapped through properties. With no
 * transformerPath it is read as the zipped document name.ext (default "bin") from the classpath;
 * otherwise it is read as the file transformerPath/name.ext (default "xsl"). Listeners hear a
 * start event before each compile and a loaded event only after it succeeds. Failures are wrapped
 * in TransformerLoadException.
 */
package ch.e2e.transformer;

import ch.e2e.io.ZipUtilities;
import ch.e2e.resource.Properties;

import java.io.File;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;

public class TransformerLoader implements Logging {

	private String filesystemExtension = "xsl";

	private String classpathExtension = "bin";

	/**
	 * A null path selects classpath loading for every name-based load.
	 */
	private File transformerPath;

	/**
	 * A null value means names are used as given.
	 */
	private Properties properties;

	/**
	 * Static, so resolver and error-listener settings on it apply to every loader in the JVM.
	 */
	private static TransformerFactory transformerFactory;

	/**
	 * Stays null until a listener is added; all notify calls check for null first.
	 */
	private TransformerLoadListener listener = null;

	private static ErrorListener defaultErrorListener;

	/**
	 * Used only for classpath loads, passed to ZipUtilities.
	 */
	private ClassLoader classLoader;

	public TransformerLoader(String transformerPath) {
		// A null path string stays null, so this loader works from the classpath.
		this(transformerPath == null ? null : new File(transformerPath), null, TransformerLoader.class.getClassLoader());
	}

	public TransformerLoader(String transformerPath, ClassLoader classLoader) {
		this(transformerPath == null ? null : new File(transformerPath), null, classLoader);
	}

	public TransformerLoader(String transformerPath, Properties properties) {
		this(transformerPath == null ? null : new File(transformerPath), properties, TransformerLoader.class.getClassLoader());
	}

	public TransformerLoader(String transformerPath, Properties properties, ClassLoader classLoader) {
		this(transformerPath == null ? null : new File(transformerPath), properties, classLoader);
	}

	public TransformerLoader(File transformerPath) {
		this(transformerPath, null, TransformerLoader.class.getClassLoader());
	}

	public TransformerLoader(File transformerPath, ClassLoader classLoader) {
		this(transformerPath, null, classLoader);
	}

	public TransformerLoader(File transformerPath, Properties properties) {
		this(transformerPath, properties, TransformerLoader.class.getClassLoader());
	}

	public TransformerLoader(File transformerPath, Properties properties, ClassLoader classLoader) {
		// All other constructors end here; they default properties to null and the class loader to
		// the one that loaded this class.
		this.transformerPath = transformerPath;
		this.properties = properties;
		this.classLoader = classLoader;
	}

	static {
		Class factoryClass;

		try {
			// The two Saxon class names are tried in order. Any exception, including a missing
			// second class or a failed newInstance, falls through to the JAXP default factory.
			try {
				factoryClass = TransformerLoader.class.getClassLoader().loadClass("net.sf.saxon.TransformerFactoryImpl");
			} catch (ClassNotFoundException e) {
				factoryClass = TransformerLoader.class.getClassLoader().loadClass("com.icl.saxon.TransformerFactoryImpl");
			}

			transformerFactory = (TransformerFactory) factoryClass.newInstance();
		} catch (Exception e) {
			logger.finest("Could not load the saxon TransformerFactory, loading deafult factory");
			transformerFactory = TransformerFactory.newInstance();
		}

		// The existing resolver is kept inside the wrapper, which hands it any href or base that
		// is not a file reference.
		transformerFactory.setURIResolver(new E2EURIResolver(transformerFactory.getURIResolver()));
		// Kept so removeErrorListener can restore the factory's own listener for every loader.
		defaultErrorListener = transformerFactory.getErrorListener();
	}

	public static TransformerFactory getTransformerFactory() {
		return transformerFactory;
	}

	public void addTransformerLoadListener(TransformerLoadListener listener) {
		this.listener = LoadListenerMulticaster.addListener(this.listener, listener);
	}

	public void removeTransformerLoadListener(TransformerLoadListener listener) {
		this.listener = LoadListenerMulticaster.removeListener(this.listener, listener);
	}

	public void setFilesystemExtension(String extension) {
		filesystemExtension = extension;
	}

	public void setClasspathExtension(String extension) {
		classpathExtension = extension;
	}

	public Transformer getTransformer(String transformer) throws TransformerLoadException {
		// Reads the current extension fields at each call, so setter changes apply to later loads.
		return getTransformer(transformer, classpathExtension, filesystemExtension);
	}

	/**
	 * Extensions given here override the fields. For example, "invoice" with no path loads
	 * classpath entry "invoice.bin"; with path /x it loads /x/invoice.xsl.
	 */
	public Transformer getTransformer(String transformer, String classpathExtension, String filesystemExtension) throws TransformerLoadException {
		Transformer transformerObj;

		// Try to use properties to translate the name of script and if none
		//  map to the same name, therefore use the property as the filename
		// Of course if no property then used the name of the filename but
		// we don't translate the case to change
		if(properties != null) {
			transformer = properties.getString(transformer, transformer);
		}

		if(transformerPath == null) {
			transformerObj = loadTransformerFromClasspath(transformer, classpathExtension);
		} else {
			transformerObj = loadTransformerFromFileSystem(transformer, filesystemExtension);
		}

		return transformerObj;
	}

	/**
	 * Skips the properties mapping and transformerPath; listeners are told it is a file-system
	 * load.
	 */
	public Transformer getTransformer(File transformerFile) throws TransformerLoadException {
		return loadTransformerFromFile(transformerFile);

	}

	/**
	 * Changes the shared static factory, so it affects every loader's later compiles.
	 */
	public void setErrorListener(ErrorListener errorListener) {
		transformerFactory.setErrorListener(errorListener);
	}
	
	public void removeErrorListener() {
		// Restores the listener saved in the static initializer.
		transformerFactory.setErrorListener(defaultErrorListener);
	}

	private Transformer loadTransformerFromFileSystem(String transformer, String extension) throws TransformerLoadException {
		File scriptFile = new File(transformerPath, transformer + "." + extension);

		return loadTransformerFromFile(scriptFile);
	}

	private Transformer loadTransformerFromFile(File scriptFile) throws TransformerLoadException {
		if(listener != null) {
			// The absolute path is what listeners receive in both the start and loaded events.
			listener.startLoadingFromFileSystem(scriptFile.getAbsolutePath());
		}
		try {
			// Compiles the stylesheet anew on each call; getTemplates returns a compiled form that
			// can be reused.
			Transformer transformerObj = transformerFactory.newTransformer(new StreamSource(scriptFile));

			if(listener != null) {
				listener.loadedFromFileSystem(scriptFile.getAbsolutePath());
			}

			return transformerObj;
		} catch(TransformerConfigurationException e) {
			logger.severe("Caught a " + e.getClass().getName() + ": " + e.getMessage());
			logger.throwing(getClass().getName(), "loadTransformerFromFile", e);
			throw new TransformerLoadException("Could not load the tranformer from the file\"" + scriptFile.getAbsolutePath() + "\"", e);
		}
	}

	private Transformer loadTransformerFromClasspath(String transformer, String extension) throws TransformerLoadException {
		Transformer transformerObj;
		// Build the name to witch the classloader has to load the zipped xslt script
		String zipTransformer = transformer + "." + extension;

		if(listener != null) {
			listener.startLoadingFromClasspath(zipTransformer);
		}
		try {
			// The stylesheet comes back already parsed, so it is compiled from a DOM tree rather
			// than a stream.
			Document doc = ZipUtilities.getZippedDocumentFromClasspath(zipTransformer, classLoader);

			transformerObj = transformerFactory.newTransformer(new DOMSource(doc));

			if(listener != null) {
				listener.loadedFromClasspath(zipTransformer);
			}

			return transformerObj;
		} catch(Exception ex) {
			logger.throwing(getClass().getName(), "loadTransformerFromClasspath", ex);
			throw new TransformerLoadException("Could not load the transformer \"" + zipTransformer + "\" from classpath", ex);
		}
	}

	/**
	 * Same lookup as getTransformer, but returns Templates, from which many Transformer objects
	 * can be created.
	 */
	public Templates getTemplates(String transformer) throws TransformerLoadException {
		return getTemplates(transformer, classpathExtension, filesystemExtension);
	}

	/**
	 * Name mapping and source choice match the getTransformer overload with the same parameters.
	 */
	public Templates getTemplates(String transformer, String classpathExtension, String filesystemExtension) throws TransformerLoadException {
		Templates transformerObj;

		// Try to use properties to translate the name of script and if none
		//  map to the same name, therefore use the property as the filename
		// Of course if no property then used the name of the filename but
		// we don't translate the case to change
		if(properties != null) {
			transformer = properties.getString(transformer, transformer);
		}

		if(transformerPath == null) {
			transformerObj = loadTemplatesFromClasspath(transformer, classpathExtension);
		} else {
			transformerObj = loadTemplatesFromFileSystem(transformer, filesystemExtension);
		}

		return transformerObj;
	}

	/**
	 * Like getTransformer(File), this skips the properties mapping and transformerPath.
	 */
	public Templates getTemplates(File transformerFile) throws TransformerLoadException {
		return loadTemplatesFromFile(transformerFile);
	}


	private Templates loadTemplatesFromFileSystem(String transformer, String extension) throws TransformerLoadException {
		// The file is resolved against transformerPath as a parent directory, giving
		// transformerPath/name.extension.
		File scriptFile = new File(transformerPath, transformer + "." + extension);

		return loadTemplatesFromFile(scriptFile);
	}

	private Templates loadTemplatesFromFile(File scriptFile) throws TransformerLoadException {
		if(listener != null) {
			listener.startLoadingFromFileSystem(scriptFile.getAbsolutePath());
		}
		try {
			// Any TransformerConfigurationException skips the loaded event and is rethrown
			// wrapped, below.
			Templates transformerObj = transformerFactory.newTemplates(new StreamSource(scriptFile));

			if(listener != null) {
				listener.loadedFromFileSystem(scriptFile.getAbsolutePath());
			}

			return transformerObj;
		} catch(TransformerConfigurationException e) {
			logger.severe("Caught a " + e.getClass().getName() + ": " + e.getMessage());
			logger.throwing(getClass().getName(), "loadTemplatesFromFile", e);
			throw new TransformerLoadException("Could not load the templates from the file\"" + scriptFile.getAbsolutePath() + "\"", e);
		}
	}

	private Templates loadTemplatesFromClasspath(String transformer, String extension) throws TransformerLoadException {
		Templates transformerObj;
		// Build the name to witch the classloader has to load the zipped xslt script
		String zipTemplates = transformer + "." + extension;

		if(listener != null) {
			listener.startLoadingFromClasspath(zipTemplates);
		}
		try {
			// Uses the same zipped classpath lookup as the Transformer path, with the same class
			// loader.
			Document doc = ZipUtilities.getZippedDocumentFromClasspath(zipTemplates, classLoader);

			transformerObj = transformerFactory.newTemplates(new DOMSource(doc));

			if(listener != null) {
				listener.loadedFromClasspath(zipTemplates);
			}

			return transformerObj;
		} catch(Exception ex) {
			logger.throwing(getClass().getName(), "loadTemplatesFromClasspath", ex);
			throw new TransformerLoadException("Could not load the templates \"" + zipTemplates + "\" from classpath", ex);
		}
	}

}
