package ch.e2e.io;

import ch.e2e.dom.DomUtilities;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Static helpers for zip archives, such as those written by DomUtilities.serializeToZip.
 */
public class ZipUtilities
{
    private ZipUtilities()
    {
    }

    /**
     * Reads a class path resource as a zip archive and parses its first entry into a
     * namespace-aware, non-validated Document.
     */
    public static Document getZippedDocumentFromClasspath(String name, ClassLoader classLoader) throws IOException, ParserConfigurationException, SAXException
    {
        InputStream in = classLoader.getResourceAsStream(name);
        if (in == null)
        {
            throw new FileNotFoundException("Resource '" + name + "' not found on the class path.");
        }
        ZipInputStream zip = new ZipInputStream(in);
        try
        {
            if (zip.getNextEntry() == null)
            {
                throw new IOException("Resource '" + name + "' holds no zip entry.");
            }
            return DomUtilities.parse(zip, false, false, true);
        }
        finally
        {
            zip.close();
        }
    }
}
