package ch.e2e.resource;

import java.util.Locale;
import java.util.MissingResourceException;

/**
 * A MultiMap properties is defined by a base properties file which
 * has a aspecial key that defines how different properties files are to
 * combine into this new MultiMap.
 * 
 * @see Properties
 */
public class MultiMapProperties extends Properties {
   /**
    * Key in the base file whose value lists further properties names to merge in.
    */
   private String mapKey;
   
   /**
    * The class loader to load classes.
    */
   private ClassLoader classLoader;      

   /**
    * Constructs a MultiMapProperties File.
    * 
     * @param propertyName a properties name.
    * @param mapKey  JARs can contain maps definitions. If <code>mapKey</code> 
    *  is existing inside the base properties file, the values must define URI 
    * that points to another properties. 
    */
   public MultiMapProperties(String propertyName, String mapKey) {
       this (propertyName, mapKey, Locale.getDefault());
   }
  
   /**
    * Constructs a MultiMapProperties File.
    * 
     * @param propertyName a properties name.
     * @param locale a locale.
    * @param mapKey  JARs can contain maps definitions. If <code>mapKey</code> 
     *  is existing inside the base properties file, the values must define URI 
     * that points to another properties. 
    */
   public MultiMapProperties(String propertyName, String mapKey, 
   									Locale locale) {
       this (propertyName, mapKey, locale,  
       		MultiMapProperties.class.getClassLoader());
   }

   /**
    * Constructs a MultiMapProperties File.
    * 
     * @param propertyName a properties name.
     * @param classLoader the class loader to load resources.
     * @param mapKey  JARs can contain maps definitions. If <code>mapKey</code> 
     *  is existing inside the base properties file, the values must define URI 
     * that points to another properties. 
    */
   public MultiMapProperties(String propertyName,
   									String mapKey, 
                                    ClassLoader classLoader) {
       this (propertyName, mapKey, Locale.getDefault(), classLoader);
   }
   
   /**
    * Constructs a MultiMapProperties File.
     * @param locale a locale.
    * @param mapKey  JARs can contain maps definitions. If <code>mapKey</code>
     *  is existing inside the base properties file, the values must define URI
     * that points to another properties. 
     * @param propertyName a properties name.
     * @param classLoader the class loader to load resources.
    */
   public MultiMapProperties(String propertyName,
   									String mapKey, 
                                    Locale locale, 
                                    ClassLoader classLoader) {
       // The base file is read first, and readMaps runs only after mapKey and classLoader are
       // assigned below, because it depends on both.
       super(propertyName, locale, classLoader);
       this.mapKey = mapKey;
       this.classLoader = classLoader;
       // If the base file does not exist, no maps are read and the object stays empty without an
       // exception here.
       if (exists()) {
           readMaps(locale);
       }         
   }
   
   /**
    * Reads the properties from the assiociated UIR. If there is already
    * an cached properties file it is ignored and read again.
    * 
    * @param locale the locale used to read the properties and their maps.
    */
       @Override
       public void reload(Locale locale) {
       super.reload(locale);

       // The maps are read after the base file is reloaded, so the list of maps comes from the
       // freshly read base file.
       readMaps(locale);
   }
   
   /**
    * Returns the <code>mapKey</code>.
    * 
    * @return <code>mapKey</code>.
    */
   public String getMapKey() {
        return mapKey;
   }
   
   /**
    * Reads the properties maps.
    */
   private void readMaps(Locale locale) throws MissingResourceException {
        // A missing map key gives an empty array, and then nothing is merged.
        String [] maps = getStringArray(mapKey, new String[0]);
               
        for (String map : maps) {
            // Each map is loaded with the same locale and class loader as the base file, in the
            // order listed.
            addProperties(new Properties(map, locale, classLoader));
        }
   }
}
