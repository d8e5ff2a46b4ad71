package ch.e2e.resource;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Properties read from a properties resource through a class loader. The name and the locale
 * select the resource as java.util.ResourceBundle does: "ch.e2e.images" with locale de reads
 * ch/e2e/images_de.properties over ch/e2e/images.properties.
 */
public class Properties {
    /**
     * Reads properties files only, never from a cache and without falling back to the default
     * locale.
     */
    private static final ResourceBundle.Control CONTROL = new ResourceBundle.Control() {
        @Override
        public List<String> getFormats(String baseName) {
            return FORMAT_PROPERTIES;
        }

        @Override
        public Locale getFallbackLocale(String baseName, Locale locale) {
            return null;
        }

        @Override
        public long getTimeToLive(String baseName, Locale locale) {
            return TTL_DONT_CACHE;
        }
    };

    private String propertyName;

    private ClassLoader classLoader;

    private Map<String, String> entries = new HashMap<String, String>();

    private boolean exists;

    /**
     * Reads the properties. A missing resource leaves them empty, and exists() false.
     *
     * @param propertyName the base name of the properties resource.
     * @param locale the locale choosing a localised variant.
     * @param classLoader the class loader to load the resource.
     */
    public Properties(String propertyName, Locale locale, ClassLoader classLoader) {
        this.propertyName = propertyName;
        this.classLoader = classLoader;
        read(locale);
    }

    /**
     * @return whether the properties resource was found.
     */
    public boolean exists() {
        return exists;
    }

    /**
     * Reads the properties resource again, dropping every entry read or added before.
     *
     * @param locale the locale used to read the properties.
     */
    public void reload(Locale locale) {
        entries.clear();
        read(locale);
    }

    private void read(Locale locale) {
        try {
            ResourceBundle bundle = ResourceBundle.getBundle(propertyName, locale, classLoader, CONTROL);
            for (String key : bundle.keySet()) {
                entries.put(key, bundle.getString(key));
            }
            exists = true;
        } catch (MissingResourceException e) {
            exists = false;
        }
    }

    /**
     * @throws MissingResourceException if there is no entry for the key.
     */
    public String getString(String key) throws MissingResourceException {
        String value = entries.get(key);
        if (value == null) {
            throw new MissingResourceException("No entry '" + key + "' in " + propertyName, getClass().getName(), key);
        }
        return value;
    }

    public String getString(String key, String defaultValue) {
        String value = entries.get(key);
        return value == null ? defaultValue : value;
    }

    /**
     * Splits a comma-separated value, each part trimmed.
     */
    public String[] getStringArray(String key, String[] defaultValue) {
        String value = entries.get(key);
        return value == null ? defaultValue : value.trim().split("\\s*,\\s*");
    }

    /**
     * Merges the entries of the given properties into these, replacing those of equal keys.
     */
    public void addProperties(Properties properties) {
        entries.putAll(properties.entries);
    }
}
