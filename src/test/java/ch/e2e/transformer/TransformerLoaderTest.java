/*
 * Tests TransformerLoader, which builds XSLT transformers and templates by name from a folder or
 * from the classpath and reports each load to chained listeners. Before each test, three
 * stylesheets are written into a temporary xsl folder: main includes inc/part.xsl by a relative
 * href, and broken holds an XPath that cannot compile. Recorder turns the load events into
 * strings, and each test compares them to show which sources were tried and whether loading
 * finished. Other tests cover E2EURIResolver's handling of hrefs and bases, names mapped through a
 * Properties bundle, zipped stylesheets read from the classpath, and how an error listener is set
 * and taken off the shared transformer factory.
 */
package ch.e2e.transformer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ch.e2e.dom.DomUtilities;
import ch.e2e.resource.Properties;

public class TransformerLoaderTest {

    /**
     * Opening tag shared by every stylesheet; each one appends its templates and the closing tag.
     */
    private static final String XSL = "<xsl:stylesheet version='2.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File folder;

    @Before
    public void writeStylesheets() throws Exception {
        folder = tmp.newFolder("xsl");
        // The include is relative, so this passes only if it resolves against main.xsl's own
        // folder.
        write(new File(folder, "main.xsl"), XSL + "<xsl:include href='inc/part.xsl'/>"
            + "<xsl:template match='/'><out><xsl:call-template name='part'/></out></xsl:template></xsl:stylesheet>");
        new File(folder, "inc").mkdir();
        write(new File(folder, "inc/part.xsl"), XSL + "<xsl:template name='part'>included</xsl:template></xsl:stylesheet>");
        // The unbalanced "((" makes the select expression fail to compile, so loading must fail.
        write(new File(folder, "broken.xsl"), XSL + "<xsl:template match='/'><xsl:value-of select='(('/></xsl:template></xsl:stylesheet>");
    }

    private static void write(File file, String text) throws Exception {
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
    }

    /**
     * Runs the transformer over a one-element input and returns the serialized output.
     */
    private static String run(Transformer transformer) throws Exception {
        StringWriter out = new StringWriter();
        transformer.transform(new StreamSource(new StringReader("<in/>")), new StreamResult(out));
        return out.toString();
    }

    static class Recorder implements TransformerLoadListener {
        List<String> events = new ArrayList<String>();
        public void startLoadingFromClasspath(String filename) { events.add("startClasspath " + filename); }
        /**
         * Only the file's base name is kept, since the full path changes with each temporary
         * folder.
         */
        public void startLoadingFromFileSystem(String filename) { events.add("startFile " + new File(filename).getName()); }
        public void loadedFromClasspath(String filename) { events.add("loadedClasspath " + filename); }
        public void loadedFromFileSystem(String filename) { events.add("loadedFile " + new File(filename).getName()); }
    }

    @Test
    public void loadsFromAFolderResolvingRelativeIncludes() throws Exception {
        TransformerLoader loader = new TransformerLoader(folder);
        assertTrue(run(loader.getTransformer("main")).contains("<out>included</out>"));
        // Templates built from the same name must yield the same output as the direct transformer.
        assertTrue(run(loader.getTemplates("main").newTransformer()).contains("<out>included</out>"));
    }

    @Test
    public void resolverDecodesFileUrlsAndResolvesWithoutBaseInTheWorkingDirectory() throws Exception {
        E2EURIResolver resolver = new E2EURIResolver(new URIResolver() {
            // Returns a source whose system id marks that the wrapped resolver handled the href.
            public Source resolve(String href, String base) { return new StreamSource("delegated " + href); }
        });
        // A folder name with a space, so its file URI contains an escaped %20.
        File spaced = new File(tmp.newFolder("a b"), "inc.xsl");
        // A file URI with an escaped space is expected to come back unchanged as the system id.
        assertEquals(spaced.toURI().toString(), resolver.resolve(spaced.toURI().toString(), "").getSystemId());
        // With an empty base, a relative href resolves against the working directory.
        assertEquals(new File("inc.xsl").toURI().toString(), resolver.resolve("inc.xsl", "").getSystemId());
        // a base that isn't a valid URI is left to the wrapped resolver
        assertEquals("delegated inc.xsl", resolver.resolve("inc.xsl", "file:" + spaced.getParent() + "/main.xsl").getSystemId());
    }

    @Test
    public void mapsNamesThroughProperties() throws Exception {
        // Reads a bundle from the test's own classpath; its alias entry must name a stylesheet
        // that pulls in the included part.
        Properties names = new Properties("ch.e2e.transformer.names", Locale.ROOT, getClass().getClassLoader());
        TransformerLoader loader = new TransformerLoader(folder.getPath(), names);
        assertTrue(run(loader.getTransformer("alias")).contains("included"));
    }

    @Test
    public void loadsZippedStylesheetsFromTheClasspath() throws Exception {
        File classes = tmp.newFolder("classes");
        String xsl = XSL + "<xsl:template match='/'><zipped/></xsl:template></xsl:stylesheet>";
        // The stylesheet is parsed and serialized into a zip file with a .bin name in a folder
        // that serves as the classpath.
        DomUtilities.serializeToZip(new File(classes, "zipped.bin"), DomUtilities.parse(new StringReader(xsl), false, false), false);
        ClassLoader classLoader = new URLClassLoader(new URL[] {classes.toURI().toURL()});

        // With no folder, only the given class loader is searched, which the classpath events
        // below confirm.
        TransformerLoader loader = new TransformerLoader((File) null, classLoader);
        Recorder recorder = new Recorder();
        loader.addTransformerLoadListener(recorder);
        assertTrue(run(loader.getTransformer("zipped")).contains("<zipped/>"));
        assertTrue(run(loader.getTemplates("zipped").newTransformer()).contains("<zipped/>"));
        // Each call yields its own start and loaded pair, so the loaded templates are not reused
        // from the first call.
        assertEquals("[startClasspath zipped.bin, loadedClasspath zipped.bin, startClasspath zipped.bin, loadedClasspath zipped.bin]",
            recorder.events.toString());

        recorder.events.clear();
        try {
            loader.getTransformer("missing");
            fail();
        } catch (TransformerLoadException e) {
            // A missing resource surfaces as a FileNotFoundException wrapped in the load
            // exception, with a start event but no loaded event.
            assertTrue(e.getTargetException() instanceof FileNotFoundException);
        }
        assertEquals("[startClasspath missing.bin]", recorder.events.toString());
    }

    @Test
    public void chainedListenersHearEventsUntilRemoved() throws Exception {
        TransformerLoader loader = new TransformerLoader(folder);
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        Recorder third = new Recorder();
        loader.addTransformerLoadListener(first);
        loader.addTransformerLoadListener(second);
        loader.addTransformerLoadListener(third);
        // Removing the middle listener must leave the third one still hearing events.
        loader.removeTransformerLoadListener(second);
        loader.getTransformer("main");
        assertEquals("[startFile main.xsl, loadedFile main.xsl]", first.events.toString());
        assertEquals(first.events, third.events);
        assertTrue(second.events.isEmpty());
    }

    @Test
    public void brokenStylesheetGivesLoadExceptionAndOnlyTheStartEvent() throws Exception {
        TransformerLoader loader = new TransformerLoader(folder);
        Recorder recorder = new Recorder();
        loader.addTransformerLoadListener(recorder);
        final List<TransformerException> errors = new ArrayList<TransformerException>();
        ErrorListener listener = new ErrorListener() {
            public void warning(TransformerException e) {}
            public void error(TransformerException e) { errors.add(e); }
            public void fatalError(TransformerException e) { errors.add(e); }
        };
        // The transformer factory is shared through a static getter, so the test records its
        // listener to check that it is restored.
        ErrorListener original = TransformerLoader.getTransformerFactory().getErrorListener();
        loader.setErrorListener(listener);
        try {
            loader.getTransformer("broken");
            fail();
        } catch (TransformerLoadException e) {
            assertNotNull(e.getTargetException());
        } finally {
            // Done in finally so the shared factory gets its listener back even when the
            // assertions fail.
            loader.removeErrorListener();
        }
        assertFalse(errors.isEmpty());
        assertSame(original, TransformerLoader.getTransformerFactory().getErrorListener());
        // A failed compile gives a start event but no loaded event.
        assertEquals("[startFile broken.xsl]", recorder.events.toString());

        errors.clear();
        try {
            loader.getTemplates("broken");
            fail();
        } catch (TransformerLoadException e) {
            assertNotNull(e.getTargetException());
        }
        // After removal, the failing load no longer reaches the test's listener.
        assertTrue(errors.isEmpty());
    }
}
