/*
 * Tests image lookup by mapped name or by path, with a temporary folder as the only classpath
 * root. Before each test it writes three one-pixel-high PNGs whose widths of 3, 5 and 7 identify
 * them. It also writes property files that map names to those images: images.properties lists the
 * files extra and more under image_maps, and images_de.properties overrides logo for German. Every
 * assertion then checks which image came back by its width.
 */
package ch.e2e.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImageLoaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ClassLoader classLoader;

    /**
     * Writes at the folder root and replaces any earlier content, which the reload test relies on
     * to change a mapped file between reads.
     */
    private void write(String name, String text) throws Exception {
        Writer writer = new FileWriter(new File(tmp.getRoot(), name));
        writer.write(text);
        writer.close();
    }

    /** Images are told apart by their width. */
    private void image(String name, int width) throws Exception {
        File file = new File(tmp.getRoot(), name);
        // Image names carry an img/ folder, and ImageIO.write does not create missing parent
        // folders.
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, 1, BufferedImage.TYPE_INT_RGB), "png", file);
    }

    private static int width(java.awt.Image image) {
        // Wrapping the image in an ImageIcon gives its width as a plain int. Image.getWidth needs
        // an observer and may report -1 until the image is loaded.
        return new ImageIcon(image).getIconWidth();
    }

    @Before
    public void writeResources() throws Exception {
        image("img/three.png", 3);
        image("img/five.png", 5);
        image("img/seven.png", 7);
        // Only logo is defined here; icon and other must come from the extra and more files named
        // under image_maps.
        write("images.properties", "logo=img/three.png\nimage_maps=extra, more\n");
        write("images_de.properties", "logo=img/seven.png\n");
        write("extra.properties", "icon=img/five.png\n");
        write("more.properties", "other=img/seven.png\n");
        // With a null parent, lookups reach only the bootstrap loader and this folder, so property
        // files from the test's own classpath cannot interfere.
        classLoader = new URLClassLoader(new URL[] {tmp.getRoot().toURI().toURL()}, null);
    }

    @Test
    public void loadsImagesByMappedNameOrPath() throws Exception {
        ImageLoader loader = new ImageLoader("images", classLoader);
        assertEquals(3, width(loader.getImage("logo", false)));
        assertEquals(5, loader.getIcon("icon", false).getIconWidth());
        assertEquals(7, width(loader.getImage("other", false)));
        // A name that is no key in any of the files is expected to load directly as a resource
        // path.
        assertEquals(5, width(loader.getImage("img/five.png", false)));
        assertNull(loader.getImage("missing", false));
        assertNull(loader.getIcon("missing", false));
        // With the flag true, a missing name still yields an image, yet the next lookup with false
        // is expected to be null again.
        assertNotNull(loader.getImage("missing", true));
        assertNull(loader.getImage("missing", false));

        assertEquals(5, ImageLoader.loadIcon("img/five.png", false, classLoader).getIconWidth());
        assertEquals(3, width(ImageLoader.loadImage("img/three.png", false, classLoader)));
        // This overload takes no class loader, so it cannot see the temporary folder.
        assertNull(ImageLoader.loadImage("img/none.png", false));

        // A bundle that does not exist still leaves loading by path working.
        assertEquals(3, width(new ImageLoader("missing", classLoader).getImage("img/three.png", false)));
    }

    @Test
    public void localisedVariantWinsAndReloadReadsTheFilesAgain() throws Exception {
        // With German, logo is expected to come from images_de (width 7), while icon still comes
        // from the base file's extra mapping.
        MultiMapProperties properties = new MultiMapProperties("images", "image_maps", Locale.GERMAN, classLoader);
        assertEquals(7, width(new ImageLoader(properties, classLoader).getImage("logo", false)));
        assertEquals("img/five.png", properties.getString("icon"));
        // No English file exists, so logo falls back to the base file's three.png.
        assertEquals("img/three.png", new MultiMapProperties("images", "image_maps", Locale.ENGLISH, classLoader).getString("logo"));

        write("extra.properties", "icon=img/three.png\n");
        // The reload is expected to read extra.properties again from disk, picking up the new icon
        // while keeping other from more.properties.
        properties.reload(Locale.GERMAN);
        assertEquals("img/three.png", properties.getString("icon"));
        assertEquals("img/seven.png", properties.getString("other"));

        assertFalse(new Properties("missing", Locale.ROOT, classLoader).exists());
    }
}
