package ch.e2e.resource;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.MissingResourceException;

import javax.swing.ImageIcon;

/**
 * An ImageLoader provides access to the images and icons using a 
 * properties file. This mechanism makes it easy to change image files without 
 * altering source code.
 */
public class ImageLoader {

	/**
	 * A default instance. 
	 */
	private static ImageLoader imageLoader = new ImageLoader();

	/**
	 * The properties that describe the images to load.
	 */
	private Properties properties; 
	
	/**
	 * The class loader that loads the classes.
	 */
	private ClassLoader classLoader;  
	
	/**
	 * A cache table. 
	 */
	private Hashtable imageTable = new Hashtable();
	
	/**
	 * Constructs a ImageLoader with a resource properties file.
	 * The resource properties file is loaded using the default classloader.
	 * 
	 * @param propertyFile the resource file.
	 */
	public ImageLoader(String propertyFile) {
		// Defaults to the class loader that loaded ImageLoader.
		this(propertyFile, ImageLoader.class.getClassLoader());
	}
	
	/**
	 * Constructs a ImageLoader with a resource properties file.
	 * The resource properties file is loaded using the specified classloader.
	 * 
	 * @param propertyFile the resource file.
     * @param classLoader the class loader to load resources.
	 */
	public ImageLoader(String propertyFile, 
									ClassLoader classLoader) {
		this.classLoader = classLoader;
		try {
			// A missing file leaves properties null, and every image name is then used directly as
			// the resource path.
			this.properties = new MultiMapProperties(
				propertyFile, "image_maps", classLoader);     
		} catch (MissingResourceException e) {  
			// Nothing to do.
		} 
	}

	/**
	 * Constructs a ImageLoader with the given properties.
	 * Images are loaded using the default classloader.
	 * 
	 * @param properties the image properties.
	 */
	public ImageLoader(Properties properties) {
		this(properties, ImageLoader.class.getClassLoader());
	}
		
	/**
	 * Constructs a ImageLoader with the given properties.
	 * Images are loaded using the specified classloader.
	 * 
	 * @param properties the image properties.
	 * @param classLoader the class loader to load resources.
	 */
	public ImageLoader(Properties properties, 
										ClassLoader classLoader) {
		this.properties = properties;
		this.classLoader = classLoader;
	}

	/**
     * Constructs an ImageLoader using the default classloader to load images.
     */
    public ImageLoader() {
          // Without properties, image names are never mapped and are used as resource paths.
          this (ImageLoader.class.getClassLoader());
    }

    /**
     * Constructs an ImageLoader using the specified classloader to load images.
	 * 
     * @param classLoader the class loader to load resources.
     */
    public ImageLoader(ClassLoader classLoader) {
    	this.classLoader = classLoader;
    }

	/**
	 * Loads an icon. The icon name to load and use can be changed by
	 * adding an entry for it in the RessourceTable. If the icon could not be 
	 * loaded an empty icon is returned if indicated by a flag.
	 * 
	 * @param iconName the name of the icon to load if it is no entry for that 
	 * name defined in the resource table.
	 * @param allowCreationOfEmpty a flag which indicates whether an empty icon 
	 * is created if the icon could not be loaded.
	 * 
	 * @return icon.
	 */    
    public static ImageIcon loadIcon(String iconName, 
                                     boolean allowCreationOfEmpty) {
        // The static methods share one default instance without properties, so names are used
        // unmapped and all static callers share one cache.
        return loadIcon(iconName, allowCreationOfEmpty, 
            imageLoader.classLoader);
    }

	/**
	 * Loads an icon. The icon name to load and use can be changed by
	 * adding an entry for it in the RessourceTable. If the icon could not be 
	 * loaded an empty icon is returned if indicated by a flag.
	 * 
	 * @param iconName the name of the icon to load if it is no entry for that 
	 * name defined in the resource table.
	 * @param allowCreationOfEmpty a flag which indicates whether an empty icon 
	 * is created if the icon could not be loaded.
     * @param classLoader the class loader to load resources.
	 * 
	 * @return icon.
	 */    

    public static ImageIcon loadIcon(String iconName, 
                                     boolean allowCreationOfEmpty, 
                                     ClassLoader classLoader) {
        // The given class loader applies only when the image is not cached yet.
        return imageLoader.getIcon(iconName, allowCreationOfEmpty, 
            classLoader);
    }
    
	/**
	 * Loads an image. The image name to load and use can be changed by
	 * adding an entry for it in the RessourceTable. If the image could not be 
	 * loaded an empty image is returned if indicated by a flag.
	 * 
	 * @param imageName the name of the image to load if it is no entry for that 
	 * name defined in the resource table.
	 * @param allowCreationOfEmpty a flag which indicates whether an empty icon 
	 * is created if the image could not be loaded.
	 * 
	 * @return image.
	 */    
    public static Image loadImage(String imageName, 
                                  boolean allowCreationOfEmpty) {
        return loadImage(imageName, allowCreationOfEmpty,
            imageLoader.classLoader);
    }

	/**
	 * Loads an image. The image name to load and use can be changed by
	 * adding an entry for it in the RessourceTable. If the image could not be 
	 * loaded an empty image is returned if indicated by a flag.
	 * 
	 * @param imageName the name of the image to load if it is no entry for that 
	 * name defined in the resource table.
	 * @param allowCreationOfEmpty a flag which indicates whether an empty icon 
	 * is created if the image could not be loaded.
     * @param classLoader the class loader to load resources.
	 * 
	 * @return image.
	 */    
    public static Image loadImage(String imageName, 
                                  boolean allowCreationOfEmpty, 
                                  ClassLoader classLoader) {
        return imageLoader.getImage(imageName, allowCreationOfEmpty,
            classLoader);
    }    
	/**
	 * Loads an ImageIcon. If the icon could not be 
	 * loaded an empty icon is returned if indicated by a flag.
	 * For continues, it registers the icon in a RessourceTable.
	 * 
	 * @param iconName the name of the icon to load.
	 * @param allowCreationOfEmpty a flag which indicates whether an empty icon 
	 * is created if the icon could not be loaded.
	 * 
	 * @return icon or null if the icon could not be loaded and creating
	 * an empty icon is refused.
	 */
	public ImageIcon getIcon(String iconName,
		boolean allowCreationOfEmpty) {
		return getIcon(iconName, allowCreationOfEmpty, classLoader);
	}

	/**
	 * Loads an ImageIcon. If the icon could not be 
	 * loaded an empty icon is returned if indicated by a flag.
	 * For continues, it registers the icon in a RessourceTable.
	 * 
	 * @param iconName the name of the icon to load.
	 * @param allowCreationOfEmpty a flag which indicates whether an empty icon 
	 * is created if the icon could not be loaded.
	 * @param classLoader the class loader to load resources.
	 * 
	 * @return icon or null if the icon could not be loaded and creating
	 * an empty icon is refused.
	 */
	public ImageIcon getIcon(String iconName, 
		boolean allowCreationOfEmpty, ClassLoader classLoader) {
		// A null image gives a null icon. Otherwise a new ImageIcon wraps the cached image on
		// every call.
		Image image = getImage(iconName, allowCreationOfEmpty, classLoader);
		ImageIcon imageIcon = null;
		if (image != null) {
		    imageIcon = new ImageIcon(image);
		}
		
		return imageIcon;
	}

	/**
	 * Loads an image. If the image could not be 
	 * loaded an empty icon is returned if indicated by a flag.
	 * For continues, it registers the icon in a RessourceTable.
	 * 
	 * @param imageName the name of the image to load.
	 * @param allowCreationOfEmpty a flag which indicates whether an empty icon 
	 * is created if the image could not be loaded.
	 * 
	 * @return image or null if the image could not be loaded and creating
	 * an empty image is refused.
	 */
	public Image getImage(String imageName,
		boolean allowCreationOfEmpty) {
		return getImage(imageName, allowCreationOfEmpty, classLoader);
	}
	
	/**
	 * Loads an image. If the image could not be 
	 * loaded an empty icon is returned if indicated by a flag.
	 * For continues, it registers the icon in a RessourceTable.
	 * 
	 * @param imageName the name of the image to load.
	 * @param allowCreationOfEmpty a flag which indicates whether an empty icon 
	 * is created if the image could not be loaded.
	 * @param classLoader the class loader to load resources.
	 * 
	 * @return image or null if the image could not be loaded and creating
	 * an empty icon is refused.
	 */
	public Image getImage(String imageName,
		boolean allowCreationOfEmpty, ClassLoader classLoader) {
		Image image;
		
		// The cache key is the class loader with the requested name, not the mapped file name. Get
		// and put are separate calls, so two concurrent misses may both load the image, and the
		// later put wins.
		image = (Image) imageTable.get(Arrays.asList(classLoader, imageName));
		
		if (image == null) {
		    // Failed lookups are not cached, so a missing image without the empty flag is searched
		    // for again on every call.
		    image = createImage(imageName, allowCreationOfEmpty, classLoader);
		}
				
		return image;
	}	
	
	/**
	 * Creates an image with the following algorithm:
	 * <ul>
	 * <li>If a filename is defined in the properties for the image name, 
	 *     this file is used.</li>
	 * <li>If no filename is defined for the image name, the image name is used
	 *     as filename.
	 * <li>If no filename is defined at all, it tries to open the image with
	 *     the image name as filename.
	 * <li>If the file is not found an empty icon is created if
	 *     indicated by a flag.</li>  
	 * </ul>
	 * The created icon will be buffered for more requests. It is possible to
	 * access it with the image name.
	 * 
	 * @param imageName the name of the image. 
	 * @param allowCreationOfEmpty a flag which indicates whether an empty 
	 * image is created if the image could not be loaded.
	 * @param classLoader the class loader to load resources.
	 * 
	 * @return image or null if the image could not be loaded and creating
	 * an empty icon is refused.
	 */
	private Image createImage(String imageName,
		boolean allowCreationOfEmpty,
		ClassLoader classLoader) {
		String localImageName = imageName;

		if (properties != null) {
			try {
				// A name without a property entry falls back to the raw name.
				localImageName = properties.getString(imageName);
			} catch (MissingResourceException e) {
				// Use the image name as file name
			}
		}
		
		Image image = null;

		// ClassLoader resource paths are relative to the root and take no leading slash.
		URL url = classLoader.getResource(localImageName);

		if (url != null) {
			// The toolkit loads the image data asynchronously, so a missing or corrupt file is not
			// detected here.
			image = Toolkit.getDefaultToolkit().createImage(url);
		} else {
			if (allowCreationOfEmpty) {
				// A single zero byte decodes to no image data and acts as an empty placeholder. It
				// isn't cached, so a later call with the flag off still gets null.
				image = Toolkit.getDefaultToolkit().createImage(new byte[1]);
			}
		}
		
		if (url != null) {
			// Drops any pixel data already held, so it is rebuilt from the source when the image
			// is next drawn.
			image.flush();
			imageTable.put(Arrays.asList(classLoader, imageName), image);
		}

		return image;
	}		
}
