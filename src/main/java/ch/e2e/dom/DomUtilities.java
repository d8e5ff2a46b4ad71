/*
 * Static helpers for JAXP and DOM work: parsing XML from readers, streams, files and classpath
 * resources; creating empty documents; serializing nodes to files, zip archives, streams and
 * writers; evaluating XPath; and reading typed values from attributes and text content. Every
 * parse path goes through the private Builder, which makes a fresh DocumentBuilderFactory per call
 * that is namespace-aware and DTD-validating by default and has XInclude and external entities
 * turned off. Serialization overloads funnel into an identity Transformer over a StreamResult,
 * preferring Saxon's factory when it can be loaded. Nodes that are not documents are first copied
 * into a new document. XPath always runs on Saxon's XPathEvaluator, with a namespace context built
 * from a prefix map or from the context node. The only shared state is the constants and the
 * stateless empty node list.
 */
package ch.e2e.dom;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import net.sf.saxon.xpath.XPathEvaluator;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class holds static utilities for the W3C-DOM API.
 * For example, for creating and parsing of documents, serializing and validating of
 * documents and some utilities for extracting information from Elements.
 *
 */
public class DomUtilities implements Logging
{
    /**
     * The four literal tokens that the boolean readers accept without regard to case; XML_yes and
     * XML_no are also used as the values of the transformer's indent output property.
     */
    public static final String XML_no = "no";
    public static final String XML_false = "false";
    public static final String XML_yes = "yes";
    public static final String XML_true = "true";

    /**
     * Private, because every member is static and the class is never instantiated.
     */
    private DomUtilities() {
    }

    /**
     * This method removes all Nodes which are not element Nodes from a Node, recursively.
     * Can be useful when parsing XML Nodes without DTD.
     * @param element The Element whose childs should be filtered
     */
    public static void removeAllNotElementNodes(Element element) {
        // getChildNodes returns a live list, so removals are deferred until the scan ends;
        // removing during the loop would shift later siblings down and skip every node that
        // directly follows a removed one.
        NodeList childs = element.getChildNodes();
        List<Node> childsToRemove = new ArrayList<Node>();
        int length = childs.getLength();
        for (int i = 0; i < length; i++) {
            // Element children are recursed into and kept, while every other node type (text,
            // CDATA, comment, processing instruction, entity reference) is queued. Example: <a>
            // <b/>hi<!--c--></a> becomes <a><b/></a>.
            if (childs.item(i).getNodeType() == Node.ELEMENT_NODE)
                removeAllNotElementNodes((Element) childs.item(i));
            else
                childsToRemove.add(childs.item(i));

        }
        // The second pass removes only this element's queued direct children; deeper non-element
        // nodes were already removed by the recursive calls.
        length = childsToRemove.size();
        for (int i = 0; i < length; i++) {
            element.removeChild(childsToRemove.get(i));
        }
    }

    /**
     * This method removes all Text Nodes which only contain whitespace (empty) from a Node, recursively.
     * Can be useful when parsing XML Nodes without DTD.
     * @param element The Element whose childs should be filtered
     */
    public static void removeAllNotElementEmptyNodes(Element element) {
        // Uses the same deferred-removal pattern as removeAllNotElementNodes, because the child
        // list is live.
        NodeList childs = element.getChildNodes();
        List<Node> childsToRemove = new ArrayList<Node>();
        int length = childs.getLength();
        for (int i = 0; i < length; i++) {
            // Only TEXT_NODE is tested, so comments, processing instructions and CDATA sections
            // (which have their own node type) survive even when they are blank. Example: the "\n
            // " between two tags is removed, while " x " is kept.
            if (childs.item(i).getNodeType() == Node.ELEMENT_NODE)
                removeAllNotElementEmptyNodes((Element) childs.item(i));
            else if (childs.item(i).getNodeType() == Node.TEXT_NODE && (containsOnlyWhiteSpaces(((Text) childs.item(i)).getData())))
                childsToRemove.add(childs.item(i));

        }
        length = childsToRemove.size();
        for (int i = 0; i < length; i++) {
            element.removeChild(childsToRemove.get(i));
        }
    }

    /**
     * Evaluates whether a String contains only whitespace characters.
     * @param text The String to test
     * @return true When the String contains only whitespace characters.
     */
    public static boolean containsOnlyWhiteSpaces(String text) {
        // Returns false at the first character that is not whitespace. A string with no characters
        // yields true because the loop never runs, and a null argument throws NullPointerException
        // at length().
        boolean result = true;
        int length = text.length();
        for (int i = 0; i < length; i++) {
            char c = text.charAt(i);
            // Character.isWhitespace accepts space, tab and line breaks but not the no-break space
            // U+00A0, so text made only of that character counts as content.
            if (!Character.isWhitespace(c)) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Copies a Saxon-Result Document from the DOMResult of a Saxon-Operation to a real DOM-Document.
     * It is possible that the result contains invalid XML (like multiple root elements). In this case a copy will NOT be possible.
     * @param result Document to copy
     * @return The copied Document.
     */
    public static Document copySaxonResult(DOMResult result) {
        // Stays null whenever no copy can be made: the document has no root element, serialization
        // produced nothing, or serializing or reparsing threw. Callers must therefore handle a
        // null result.
        Document resultDocument = null;
        // The cast requires the DOMResult to hold a Document. Any other node type throws
        // ClassCastException here, outside the try block, so that exception reaches the caller
        // instead of being logged.
        Document resultDoc = (Document) result.getNode();
        StringWriter docString = new StringWriter();
        Element root = resultDoc.getDocumentElement();
        // Can only write DOM-Trees with the root element
        if (root != null) {
            try {
                // Copies by round-tripping through text. With a Document argument this call
                // resolves to the Writer overload that closes the writer, which does not stop
                // StringWriter.toString from working.
                DomUtilities.serialize(docString, resultDoc, false);
                String domString = docString.toString();
                if (domString.length() > 0) {
                    StringReader domReader = new StringReader(domString);
                    // Reparsed with DTD and schema validation off but namespace awareness on (the
                    // Builder default), so the copy is a plain DOM tree produced by the JAXP
                    // parser.
                    resultDocument = DomUtilities.parse(domReader, false, false);
                }
            } catch (Exception e) {
                // The exception is logged at severe and through throwing, then swallowed, so
                // failure shows up only as the null return value.
                logger.severe(String.format("Caught a %s: %s", e.getClass().getName(), e.getMessage()));
                logger.throwing(DomUtilities.class.getName(), "copySaxonResult", e);
            }
        }
        return resultDocument;
    }

    /**
     * Parses from the classpath using the implicit classloader of this class.
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     */
    public static Document parseFromClasspath(String filename) throws ParserConfigurationException, SAXException, IOException {
        // With every flag true, the resource is parsed with DTD validation, the schema-validation
        // attribute set to true and namespace awareness on.
        return parseFromClasspath(filename, true, true,true, DomUtilities.class.getClassLoader());
    }

    /**
     * Parses from the classpath using the implicit classloader of this class.
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     */
    public static Document parseFromClasspath(String filename, boolean validating, boolean schemaValidation) throws ParserConfigurationException, SAXException, IOException {
        // Namespace awareness is left on here; pass the four-argument variant to turn it off.
        return parseFromClasspath(filename, validating, schemaValidation, true, DomUtilities.class.getClassLoader());
    }

    /**
     * Parses from the classpath using the implicit classloader of this class.
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     */
    public static Document parseFromClasspath(String filename, boolean validating, boolean schemaValidation, boolean namespaceAware) throws ParserConfigurationException, SAXException, IOException {
        return parseFromClasspath(filename, validating, schemaValidation, namespaceAware,DomUtilities.class.getClassLoader());
    }

    /**
     * Parses a file, which can be located somewhere in the apps classpath.
     * @param filename The path and name of the file
     * @param validating Validate against a DTD
     * @param schemaValidation Validate against a schema
     * @param classLoader The classloader to load the Document
     * @return The loaded and created Document
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     */
    public static Document parseFromClasspath(String filename, boolean validating, boolean schemaValidation, boolean namespaceAware, ClassLoader classLoader) throws ParserConfigurationException, SAXException, IOException {
        Document result;
        // getResourceAsStream returns null for a missing resource. JAXP's
        // DocumentBuilder.parse(InputStream) rejects null with IllegalArgumentException, so a
        // missing file surfaces as that exception rather than as an IOException.
        InputStream in = classLoader.getResourceAsStream(filename);
        try {
            // The stream is closed in finally whether or not parsing throws. A close failure is
            // only logged, so it never replaces a parse exception or discards the parsed result.
            result = parse(in, validating, schemaValidation, namespaceAware);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    logger.severe(String.format("Caught a %s: %s", e.getClass().getName(), e.getMessage()));
                    logger.throwing(DomUtilities.class.getName(), "parse", e);
                }
            }
        }
        return result;
    }

    /**
     * Parses a Document from a Reader.
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     */
    public static Document parse(Reader reader) throws ParserConfigurationException, SAXException, IOException {
        // Uses the Builder defaults: namespace-aware and DTD-validating, with the schema and
        // external-DTD attributes left at the factory's own settings. The Reader is not closed
        // here; the caller owns it.
        return new Builder().build().parse(new InputSource(reader));
    }

    /**
     * Parses a Document from a Reader.
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     */
    public static Document parse(Reader reader, boolean validating, boolean schemaValidation) throws ParserConfigurationException, SAXException, IOException {
        // Namespace awareness stays at its default of true in this overload.
        return new Builder().validating(validating).schemaValidation(schemaValidation).build().parse(new InputSource(reader));
    }

    /**
     * Parses a Document from a Reader.
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     */
    public static Document parse(Reader reader, boolean validating, boolean schemaValidation, boolean namespaceAware) throws ParserConfigurationException, SAXException, IOException {
        // The order of the setter calls is irrelevant, because each one only stores a field and
        // the factory is configured only inside build().
        return new Builder().namespaceAware(namespaceAware).validating(validating).schemaValidation(schemaValidation).build().parse(new InputSource(reader));
    }

    /**
     * Parses a Document from a Reader, using an ErrorHandler.
     * @param reader The Reader from which we parse
     * @param errorHandler The ErrorHandler to use
     * @return The parsed Document
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     */
    public static Document parse(Reader reader, boolean validating, boolean schemaValidation, ErrorHandler errorHandler) throws ParserConfigurationException, SAXException, IOException {
        // A null errorHandler leaves the DocumentBuilder's own handler in place, since
        // createBuilder installs the handler only when it is non-null.
        return new Builder().validating(validating).schemaValidation(schemaValidation).errorHandler(errorHandler).build().parse(new InputSource(reader));
    }

    /**
     * Parses a Document from a Reader, using an ErrorHandler.
     * @param reader The Reader from which we parse
     * @param errorHandler The ErrorHandler to use
     * @return The parsed Document
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     */
    public static Document parse(Reader reader, boolean validating, boolean schemaValidation, boolean namespaceAware, ErrorHandler errorHandler) throws ParserConfigurationException, SAXException, IOException {
        return new Builder().namespaceAware(namespaceAware).validating(validating).schemaValidation(schemaValidation).errorHandler(errorHandler).build().parse(new InputSource(reader));
    }

    /**
     * Parses a Document from a File.
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     */
    public static Document parse(File file) throws ParserConfigurationException, SAXException, IOException {
        // Same defaults as parse(Reader): namespace-aware and DTD-validating.
        return parse(file, new Builder().build());
    }

    /**
     * Parses a Document from a File.
     * @param validating Validate against a DTD
     * @param schemaValidation Validate against a schema
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     */
    public static Document parse(File file, boolean validating, boolean schemaValidation) throws ParserConfigurationException, SAXException, IOException {
        // The DocumentBuilder is created before the file is opened, so a
        // ParserConfigurationException is thrown before any stream exists that would need closing.
        DocumentBuilder builder = new Builder().validating(validating).schemaValidation(schemaValidation).build();
        return parse(file, builder);
    }

    /**
     * Parses a Document from a File.
     * @param validating Validate against a DTD
     * @param schemaValidation Validate against a schema
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     */
    public static Document parse(File file, boolean validating, boolean schemaValidation, boolean namespaceAware) throws ParserConfigurationException, SAXException, IOException {
        DocumentBuilder builder = new Builder().namespaceAware(namespaceAware).validating(validating).schemaValidation(schemaValidation).build();
        return parse(file, builder);
    }

    /**
     * Parses a Document from a File, using an ErrorHandler.
     * @param errorHandler The ErrorHandler to use
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     */
    public static Document parse(File file, boolean validating, boolean schemaValidation, ErrorHandler errorHandler) throws ParserConfigurationException, SAXException, IOException {
        DocumentBuilder builder = new Builder().validating(validating).schemaValidation(schemaValidation).errorHandler(errorHandler).build();
        return parse(file, builder);
    }

    private static Document parse(File file, DocumentBuilder builder) throws SAXException, IOException {
        // Opening happens before the try, so a missing or unreadable file throws
        // FileNotFoundException (an IOException) with nothing left to close.
        FileInputStream in = new FileInputStream(file);
        try {
            // The file's URI is passed as the system id, so relative references inside the
            // document, such as a relative DTD path, resolve against the file's own directory.
            return builder.parse(in, file.toURI().toString());
        } finally {
            if (in != null) {
                try {
                    // A close failure is only logged, so it cannot replace the parsed document or
                    // the parse exception already in flight.
                    in.close();
                } catch (IOException e) {
                    logger.severe(String.format("Caught a %s: %s", e.getClass().getName(), e.getMessage()));
                    logger.throwing(DomUtilities.class.getName(), "parse", e);
                }
            }
        }
    }

    public static Document parse(InputStream in) throws ParserConfigurationException, SAXException, IOException {
        // The InputStream variants pass no system id, so unlike the File variants there is no
        // document base for resolving relative references. The stream is left open for the caller
        // to close.
        return new Builder().build().parse(in);
    }

    public static Document parse(InputStream in, boolean validating, boolean schemaValidation) throws ParserConfigurationException, SAXException, IOException {
        return new Builder().validating(validating).schemaValidation(schemaValidation).build().parse(in);
    }

    public static Document parse(InputStream in, boolean validating, boolean schemaValidation, boolean namespaceAware) throws ParserConfigurationException, SAXException, IOException {
        return new Builder().namespaceAware(namespaceAware).validating(validating).schemaValidation(schemaValidation).build().parse(in);
    }

    public static Document parse(InputStream in, boolean validating, boolean schemaValidation, boolean namespaceAware, boolean loadExternalDtd) throws ParserConfigurationException, SAXException, IOException {
        // loadExternalDtd sets the nonvalidating load-external-dtd attribute. A null value leaves
        // the attribute unset, and a factory that rejects the name only logs a warning before
        // parsing goes ahead.
        return new Builder().namespaceAware(namespaceAware).validating(validating).schemaValidation(schemaValidation).loadExternalDtd(loadExternalDtd).build().parse(in);
    }

    public static Document parse(InputStream in, boolean validating, boolean schemaValidation, ErrorHandler errorHandler) throws ParserConfigurationException, SAXException, IOException {
        // The stream is wrapped in an InputSource so this overload can share the InputSource
        // variant. Namespace awareness keeps its default of true.
        return parse(new InputSource(in), validating, schemaValidation, errorHandler);
    }

    public static Document parse(InputSource in, boolean validating, boolean schemaValidation, ErrorHandler errorHandler) throws ParserConfigurationException, SAXException, IOException {
        return new Builder().validating(validating).schemaValidation(schemaValidation).errorHandler(errorHandler).build().parse(in);
    }

    public static Document newDocument() {
        // createDocument with a null namespace, a null name and no doctype gives a document
        // without a root element, ready to receive a root through appendChild.
        return new DocBuilder().build();
    }

    public static Document newDocument(String qualifiedName) {
        // A name with a null namespace creates the document element without a namespace; for
        // example newDocument("config") serializes as <config/>.
        return new DocBuilder().qualifiedName(qualifiedName).build();
    }

    public static Document newDocument(String qualifiedName, DocumentType documentType) {
        return new DocBuilder().qualifiedName(qualifiedName).documentType(documentType).build();
    }

    public static Document newDocument(String namespaceUri, String qualifiedName) {
        // Under DOM's createDocument rules, a prefixed name such as "p:root" needs a non-null
        // namespaceUri; otherwise a NAMESPACE_ERR DOMException is raised.
        return new DocBuilder().namespaceUri(namespaceUri).qualifiedName(qualifiedName).build();
    }

    public static Document newDocument(String namespaceUri, String qualifiedName, DocumentType documentType) {
        return new DocBuilder().namespaceUri(namespaceUri).qualifiedName(qualifiedName).documentType(documentType).build();
    }

    public static void serializeToZip(File file, Document doc, boolean indent) throws TransformerException, IOException {
        // The class loader of DomUtilities is used to look for the Saxon transformer factory.
        serializeToZip(file, doc, indent, DomUtilities.class.getClassLoader());
    }

    public static void serializeToZip(File file, Document doc, boolean indent, ClassLoader classLoader) throws TransformerException, IOException {
        ZipOutputStream zipfile;
        String filename = file.getName();
        int index = filename.lastIndexOf('.');
        // The entry is named after the archive file minus its last extension: "report.xml.zip"
        // gives the entry "report.xml", and "report" without a dot stays "report".
        String entryName = index == -1 ? filename : filename.substring(0, index);
        zipfile = null;
        try {
            // The stream is opened inside the try, so if opening fails zipfile stays null and the
            // finally block skips flushing and closing.
            zipfile = new ZipOutputStream(new FileOutputStream(file));

            ZipEntry entry = new ZipEntry(entryName);

            // Order matters: putNextEntry must come before writing, closeEntry after the
            // transform, and finish last, which writes the archive directory.
            zipfile.putNextEntry(entry);

            // The Document overload of serialize for a StreamResult only runs the transform and
            // never closes the stream, which is why closeEntry and finish can still follow it.
            DomUtilities.serialize(new StreamResult(zipfile), doc, indent, classLoader);

            zipfile.closeEntry();
            zipfile.finish();
        } finally {
            try {
                if (zipfile != null) {
                    // Flush and close sit in separate try blocks so that a flush failure still
                    // lets close run. Both failures are only logged, so a TransformerException
                    // from the transform still reaches the caller.
                    zipfile.flush();
                }
            } catch (Exception e) {
                logger.severe(String.format("Caught a %s: %s", e.getClass().getName(), e.getMessage()));
                logger.throwing(DomUtilities.class.getName(), "serializeToZip", e);
            }
            try {
                if (zipfile != null) {
                    zipfile.close();
                }
            } catch (Exception e) {
                logger.severe(String.format("Caught a %s: %s", e.getClass().getName(), e.getMessage()));
                logger.throwing(DomUtilities.class.getName(), "serializeToZip", e);
            }
        }
    }

    public static void serialize(File file, Node node, boolean indent) throws TransformerException, IOException {
        serialize(file, node, indent, DomUtilities.class.getClassLoader());
    }

    public static void serialize(File file, Node node, boolean indent, ClassLoader classLoader) throws FileNotFoundException, TransformerException {
        // Missing parent directories are created first. If that fails, the FileOutputStream
        // constructor throws FileNotFoundException.
        if (file.getParentFile() != null && !file.getParentFile().exists())
            file.getParentFile().mkdirs();

        // Because node has static type Node, this selects the OutputStream overload that always
        // flushes and closes, so the file handle is released even when the transform fails.
        serialize(new FileOutputStream(file), node, indent, classLoader);
    }

    public static void serialize(OutputStream stream, Node node, boolean indent) throws TransformerException {
        serialize(stream, node, indent, DomUtilities.class.getClassLoader());
    }

    public static void serialize(OutputStream stream, Node node, boolean indent, boolean close) throws TransformerException {
        // Routes through the Node overload that takes a close flag, which copies non-document
        // nodes and then honours close.
        serialize(stream, node, indent, close, DomUtilities.class.getClassLoader());
    }

    /**
     * This overload always closes the stream; use a variant with a close flag to keep it open for
     * further writing.
     */
    public static void serialize(OutputStream stream, Node node, boolean indent, ClassLoader classLoader) throws TransformerException {
        try {
            // The argument stays typed as Node, so dispatch goes through the StreamResult Node
            // overload, which wraps non-document nodes.
            serialize(new StreamResult(stream), node, indent, classLoader);
        } finally {
            try {
                // Flush and close are each guarded and only logged, so a TransformerException
                // raised by the transform still propagates after cleanup.
                stream.flush();
            } catch (Exception e) {
                logger.severe(String.format("Caught a %s: %s", e.getClass().getName(), e.getMessage()));
                logger.throwing(DomUtilities.class.getName(), "serialize", e);
            }
            try {
                stream.close();
            } catch (Exception e) {
                logger.severe(String.format("Caught a %s: %s", e.getClass().getName(), e.getMessage()));
                logger.throwing(DomUtilities.class.getName(), "serialize", e);
            }
        }
    }

    public static void serialize(Writer writer, Node node, boolean indent) throws TransformerException {
        serialize(writer, node, indent, DomUtilities.class.getClassLoader());
    }

    public static void serialize(Writer writer, Node node, boolean indent, boolean close) throws TransformerException {
        serialize(writer, node, indent, close, DomUtilities.class.getClassLoader());
    }

    public static void serialize(Writer writer, Node node, boolean indent, ClassLoader classLoader) throws TransformerException {
        // Closing defaults to true for the Writer variants that take no flag.
        serialize(writer, node, indent, true, classLoader);
    }

    public static void serialize(Writer writer, Node node, boolean indent, boolean close, ClassLoader classLoader) throws TransformerException {
        try {
            serialize(new StreamResult(writer), node, indent, classLoader);
        } finally {
            try {
                writer.flush();
            } catch (Exception e) {
                logger.severe(String.format("Caught a %s: %s", e.getClass().getName(), e.getMessage()));
                logger.throwing(DomUtilities.class.getName(), "serialize", e);
            }
            // With close set to false the writer is still flushed but left open, so the caller can
            // keep writing to it.
            if (close) {
                try {
                    writer.close();
                } catch (Exception e) {
                    logger.severe(String.format("Caught a %s: %s", e.getClass().getName(), e.getMessage()));
                    logger.throwing(DomUtilities.class.getName(), "serialize", e);
                }
            }
        }
    }

    public static void serialize(StreamResult result, Node node, boolean indent) throws TransformerException {
        serialize(result, node, indent, DomUtilities.class.getClassLoader());
    }

    public static void serialize(StreamResult result, Node node, boolean indent, ClassLoader classLoader) throws TransformerException {
        // The explicit cast picks the Document overload at compile time; without it this call
        // would select this same method again and recurse without end.
        if (node instanceof Document)
            serialize(result, (Document) node, indent, classLoader);
        else
            serialize(result, newDocumentFor(node), indent, classLoader);
    }

    /**
     * @return a fresh document holding a copy of the given non-document node, made with importNode
     *         so the original tree is not modified
     */
    private static Document newDocumentFor(Node node) {
        // An Element becomes the root of an empty document. Other nodes need a root to live under,
        // so they go inside a wrapper: an Attr id="7" gives <DomUtilitiesSerializeDocument
        // id="7"/>, and a Text "hi" gives
        // <DomUtilitiesSerializeDocument>hi</DomUtilitiesSerializeDocument>.
        Document doc;
        if (node instanceof Element) {
            doc = newDocument();
            // importNode makes a deep copy owned by the new document. Appending a node that
            // belongs to another document would fail with WRONG_DOCUMENT_ERR.
            node = doc.importNode(node, true);
            doc.appendChild(node);
        } else {
            doc = newDocument("DomUtilitiesSerializeDocument");
            node = doc.importNode(node, true);
            // In DOM an attribute is not a child node, and appendChild rejects it with
            // HIERARCHY_REQUEST_ERR, so it is attached with setAttributeNode instead.
            if (node instanceof Attr)
                doc.getDocumentElement().setAttributeNode((Attr) node);
            else
                doc.getDocumentElement().appendChild(node);
        }
        return doc;
    }

    /**
     * As in the StreamResult variant, a node that is neither a document nor an element is placed
     * under a wrapper element named DomUtilitiesSerializeDocument.
     */
    public static void serialize(OutputStream result, Node node, boolean indent, boolean close, ClassLoader classLoader) throws TransformerException {
        // The casts pick the Document overload with a class loader and close flag, so the close
        // setting passes through unchanged.
        if (node instanceof Document)
            serialize(result, (Document) node, indent, classLoader, close);
        else
            serialize(result, newDocumentFor(node), indent, classLoader, close);
    }

    public static void serialize(File file, Document document, boolean indent) throws TransformerException, IOException {
        serialize(file, document, indent, DomUtilities.class.getClassLoader());
    }

    public static void serialize(File file, Document document, boolean indent, ClassLoader classLoader) throws FileNotFoundException, TransformerException {
        if (file.getParentFile() != null && !file.getParentFile().exists())
            file.getParentFile().mkdirs();

        // Because document has static type Document, this goes to the OutputStream Document
        // overload that always closes the stream.
        serialize(new FileOutputStream(file), document, indent, classLoader);
    }

    public static void serialize(OutputStream stream, Document document, boolean indent) throws TransformerException {
        // Closing defaults to true here.
        serialize(stream, document, indent, DomUtilities.class.getClassLoader(), true);
    }

    public static void serialize(OutputStream stream, Document document, boolean indent, boolean close) throws TransformerException {
        serialize(stream, document, indent, DomUtilities.class.getClassLoader(), close);
    }

    public static void serialize(OutputStream stream, Document document, boolean indent, ClassLoader classLoader) throws TransformerException {
        serialize(stream, document, indent, classLoader, true);
    }

    public static void serialize(OutputStream stream, Document document, boolean indent, ClassLoader classLoader, boolean close) throws TransformerException {
        try {
            // The transform never closes the stream, so flushing and the optional close are done
            // here in finally.
            serialize(new StreamResult(stream), document, indent, classLoader);
        } finally {
            try {
                stream.flush();
            } catch (Exception e) {
                logger.severe(String.format("Caught a %s: %s", e.getClass().getName(), e.getMessage()));
                logger.throwing(DomUtilities.class.getName(), "serialize", e);
            }
            // With close set to false only a flush happens, so the stream stays usable, for
            // example to write more data after the XML.
            if (close) {
                try {
                    stream.close();
                } catch (Exception e) {
                    logger.severe(String.format("Caught a %s: %s", e.getClass().getName(), e.getMessage()));
                    logger.throwing(DomUtilities.class.getName(), "serialize", e);
                }
            }
        }
    }

    public static void serialize(Writer writer, Document document, boolean indent) throws TransformerException {
        serialize(writer, document, indent, DomUtilities.class.getClassLoader());
    }

    public static void serialize(Writer writer, Document document, boolean indent, ClassLoader classLoader) throws TransformerException {
        // This Writer overload always closes the writer, unlike the Node Writer overload with a
        // close flag. Writer.close flushes first, so no separate flush call is made.
        // copySaxonResult reaches this overload.
        try {
            serialize(new StreamResult(writer), document, indent, classLoader);
        } finally {
            try {
                writer.close();
            } catch (Exception e) {
                logger.severe("Caught a " + e.getClass().getName() + ": " + e.getMessage());
                logger.throwing(DomUtilities.class.getName(), "serialize", e);
            }
        }
    }

    public static void serialize(StreamResult result, Document document, boolean indent) throws TransformerException {
        serialize(result, document, indent, DomUtilities.class.getClassLoader());
    }

    public static void serialize(StreamResult result, Document document, boolean indent, ClassLoader classLoader) throws TransformerException {
        // newTransformer() with no stylesheet is an identity transform that copies the DOMSource
        // to the result unchanged apart from output settings. A new Transformer is created for
        // every call, so no transformer instance is shared.
        newTransformer(indent, classLoader).transform(new DOMSource(document), result);
    }

    private static Transformer newTransformer(boolean indent, ClassLoader classLoader) throws TransformerConfigurationException {
        Transformer transformer = getTransformerFactory(classLoader).newTransformer();
        // Only the indent property is set. How much indentation appears depends on which factory
        // was loaded, Saxon or the default one.
        transformer.setOutputProperty(OutputKeys.INDENT, indent ? XML_yes : XML_no);
        return transformer;
    }

    public static TransformerFactory getTransformerFactory(ClassLoader classLoader) {
        // try getting the Saxon TransformerFactory
        TransformerFactory transformerFactory = null;
        try {
            // Saxon is loaded by name through the given class loader. Any exception, whether the
            // class is missing, cannot be instantiated or is not a TransformerFactory, falls
            // through to the JAXP default lookup.
            Class factoryClass = classLoader.loadClass("net.sf.saxon.TransformerFactoryImpl");
            transformerFactory = (TransformerFactory) factoryClass.newInstance();
        } catch (Exception e) {
            logger.finest("Could not load the saxon TransformerFactory, loading default factory");
            // The fallback is logged only at finest, so which factory is in use is usually not
            // visible in logs.
            transformerFactory = TransformerFactory.newInstance();
        }
        return transformerFactory;
    }

    public static boolean getBoolean(Element element, String attributeName, boolean defaultValue) {
        // A null element or a missing attribute keeps the default.
        boolean result = defaultValue;
        if (element != null && element.hasAttribute(attributeName)) {
            // Get the attribute, ignoring the case
            String attribute = element.getAttribute(attributeName).toLowerCase();
            if (attribute.equalsIgnoreCase(XML_no) || attribute.equalsIgnoreCase(XML_false))
                result = false;
            else if (attribute.equalsIgnoreCase(XML_yes) || attribute.equalsIgnoreCase(XML_true))
                result = true;
            // else -> take default
        }
        return result;
    }

    public static boolean getBooleanNS(Element element, String namespaceUri, String attributeName, boolean defaultValue) {
        boolean result = defaultValue;
        // The attribute is matched by namespace URI and local name; under DOM a null namespaceUri
        // matches attributes that have no namespace.
        if (element != null && element.hasAttributeNS(namespaceUri, attributeName)) {
            // Get the attribute, ignoring the case
            String attribute = element.getAttributeNS(namespaceUri, attributeName).toLowerCase();
            if (attribute.equalsIgnoreCase(XML_no) || attribute.equalsIgnoreCase(XML_false))
                result = false;
            else if (attribute.equalsIgnoreCase(XML_yes) || attribute.equalsIgnoreCase(XML_true))
                result = true;
            // else -> take default
        }
        return result;
    }

    public static int getInt(Element element, String attributeName, int defaultValue) {
        int result = defaultValue;
        // Unlike getBoolean, there is no null check, so element must not be null. Examples: "42"
        // gives 42 and "-3" gives -3, while " 42", "4.2" and "99999999999" keep the default
        // because parseInt does not trim, rejects decimals and rejects values outside int range.
        if (element.hasAttribute(attributeName)) {
            String attribute = element.getAttribute(attributeName);
            try {
                result = Integer.parseInt(attribute);
            } catch (NumberFormatException e) {
                // value is not numeric -> take default
            }
        }
        return result;
    }

    public static int getIntNS(Element element, String namespaceUri, String attributeName, int defaultValue) {
        int result = defaultValue;
        // Same parsing rules as getInt, with the attribute found by namespace URI and local name.
        if (element.hasAttributeNS(namespaceUri, attributeName)) {
            String attribute = element.getAttributeNS(namespaceUri, attributeName);
            try {
                result = Integer.parseInt(attribute);
            } catch (NumberFormatException e) {
                // value is not numeric -> take default
            }
        }
        return result;
    }

    public static boolean getBooleanFromElement(Element element, boolean defaultValue) {
        boolean result = defaultValue;
        // A value is read only when the element has exactly one child and that child is plain
        // Text. <f>true</f> gives true; <f> true </f> keeps the default because the data is not
        // trimmed; <f/>, <f>true<!--x--></f> and a CDATA child (a different node type) also keep
        // it.
        if (element.getChildNodes().getLength() == 1 && element.getFirstChild().getNodeType() == Node.TEXT_NODE) {
            String value = ((Text) element.getFirstChild()).getData();
            if (value.equalsIgnoreCase(XML_no) || value.equalsIgnoreCase(XML_false))
                result = false;
            else if (value.equalsIgnoreCase(XML_yes) || value.equalsIgnoreCase(XML_true))
                result = true;
        }
        return result;
    }

    public static boolean getBooleanFromElement(Element element, String childName, boolean defaultValue) {
        boolean result = defaultValue;
        // Get the destination path
        NodeList children = element.getElementsByTagName(childName);
        if (children != null && children.getLength() > 0) {
            // The cast holds because getElementsByTagName returns only elements.
            Element child = (Element) children.item(0);
            if (child.getChildNodes().getLength() == 1 && child.getFirstChild().getNodeType() == Node.TEXT_NODE) {
                String value = ((Text) child.getFirstChild()).getData();
                if (value.equalsIgnoreCase(XML_no) || value.equalsIgnoreCase(XML_false))
                    result = false;
                else if (value.equalsIgnoreCase(XML_yes) || value.equalsIgnoreCase(XML_true))
                    result = true;
            }
        }
        return result;
    }

    public static boolean getBooleanFromElementNS(Element element, String namespaceUri, String childName, boolean defaultValue) {
        boolean result = defaultValue;
        // Get the destination path
        NodeList children = element.getElementsByTagNameNS(namespaceUri, childName);
        if (children != null && children.getLength() > 0) {
            Element child = (Element) children.item(0);
            if (child.getChildNodes().getLength() == 1 && child.getFirstChild().getNodeType() == Node.TEXT_NODE) {
                String value = ((Text) child.getFirstChild()).getData();
                if (value.equalsIgnoreCase(XML_no) || value.equalsIgnoreCase(XML_false))
                    result = false;
                else if (value.equalsIgnoreCase(XML_yes) || value.equalsIgnoreCase(XML_true))
                    result = true;
            }
        }
        return result;
    }

    public static String getTextValue(Element element, String defaultValue) {
        String result = defaultValue;
        // The text is returned raw and untrimmed, so <n> a </n> gives " a ". An empty element
        // <n/>, or one with several children or a child element, returns the default rather than
        // an empty string.
        if (element.getChildNodes().getLength() == 1 && element.getFirstChild().getNodeType() == Node.TEXT_NODE)
            result = ((Text) element.getFirstChild()).getData();
        return result;
    }

    public static String getTextValue(Element element, String childName, String defaultValue) {
        String result = defaultValue;
        // Get the destination path
        NodeList children = element.getElementsByTagName(childName);
        if (children != null && children.getLength() > 0) {
            Element child = (Element) children.item(0);
            if (child.getChildNodes().getLength() == 1 && child.getFirstChild().getNodeType() == Node.TEXT_NODE)
                result = ((Text) child.getFirstChild()).getData();
        }
        return result;
    }

    public static String getTextValueNS(Element element, String namespaceUri, String childName, String defaultValue) {
        String result = defaultValue;
        // Get the destination path
        NodeList children = element.getElementsByTagNameNS(namespaceUri, childName);
        if (children != null && children.getLength() > 0) {
            Element child = (Element) children.item(0);
            if (child.getChildNodes().getLength() == 1 && child.getFirstChild().getNodeType() == Node.TEXT_NODE)
                result = ((Text) child.getFirstChild()).getData();
        }
        return result;
    }

    /**
     * Copies the attributes from one node to another by their qualified names.
     *
     * @param from The Node from which attributes are get.
     * @param to The Element to which the attributes are applied.
     */
    public static void copyAttributes(Node from, Element to) {
        // DOM returns null from getAttributes for nodes that are not elements, so from has to be
        // an Element here.
        NamedNodeMap attrFrom = from.getAttributes();
        int length = attrFrom.getLength();
        for (int i = 0; i < length; i++) {
            Attr attribute = (Attr) attrFrom.item(i);
            // Attributes are copied by qualified name only, so namespace URIs are not carried
            // over. A same-named attribute already on the target is overwritten, and other
            // attributes on it are kept.
            to.setAttribute(attribute.getName(), attribute.getValue());
        }
    }

    public static String selectNodeValue(Node node, String xPathExpression) throws XPathExpressionException {
        // A null map makes evaluate build the namespace context from the node itself.
        return selectNodeValue(node, xPathExpression, null);
    }

    public static String selectNodeValue(Node node, String xPathExpression, Map<String, String> namespaces) throws XPathExpressionException {
        Node result = selectNode(node, xPathExpression, namespaces);
        // getNodeValue is null for elements and documents, so only expressions that select an
        // attribute, text or similar node give a string: "@id" yields the attribute's value, while
        // an element match yields null. No match also yields null.
        return result == null ? null : result.getNodeValue();
    }

    public static Object selectNode(Node node, String xPathExpression) throws XPathExpressionException {
        return selectNode(node, xPathExpression, null);
    }

    public static Node selectNode(Node node, String xPathExpression, Map<String, String> namespaces) throws XPathExpressionException {
        // With XPathConstants.NODE the first selected node in document order is returned, or null
        // when nothing matches.
        return (Node) evaluate(node, xPathExpression, namespaces, XPathConstants.NODE);
    }

    public static List<Node> selectNodes(Node node, String xpath) throws XPathExpressionException {
        return selectNodes(node, xpath, null);
    }

    public static List<Node> selectNodes(Node node, String xPathExpression, Map<String, String> namespaces) throws XPathExpressionException {
        // The matches are put into a new ArrayList, so the caller gets a modifiable list, and an
        // empty one rather than null when nothing matches.
        NodeList nodes = (NodeList) evaluate(node, xPathExpression, namespaces, XPathConstants.NODESET);
        ArrayList<Node> result = new ArrayList<Node>();
        if (nodes != null) {
            int length = nodes.getLength();
            for (int i = 0; i < length; i++) {
                result.add(nodes.item(i));
            }
        }
        return result;
    }

    public static Object evaluate(Node element, String xPathExpression, QName returnType) throws XPathExpressionException {
        // The namespace context is a BridgeNamespaceContext built from the given node.
        return evaluate(element, xPathExpression, new BridgeNamespaceContext(element), returnType);
    }

    public static Object evaluate(Node node, String xPathExpression, Map<String, String> namespaces, QName returnType) throws XPathExpressionException {
        BridgeNamespaceContext namespaceContext;
        // A null map builds the context from the node. Any non-null map, even an empty one, builds
        // it only from the map entries and does not consult the node.
        if (namespaces == null)
            namespaceContext = new BridgeNamespaceContext(node);
        else {
            namespaceContext = new BridgeNamespaceContext();
            for (Iterator<Map.Entry<String, String>> iterator = namespaces.entrySet().iterator();iterator.hasNext();) {
                Map.Entry<String, String> entry = iterator.next();
                // Each entry's key is passed as the first argument of addNamespace and its value
                // as the second.
                namespaceContext.addNamespace(entry.getKey(), entry.getValue());
            }
        }
        return evaluate(node, xPathExpression, namespaceContext, returnType);
    }

    public static Object evaluate(Node node, String xPathExpression, NamespaceContext namespaceContext, QName returnType) throws XPathExpressionException {
        // A new XPath object is created for every evaluation, so the expression is compiled again
        // on each call and no XPath instance is shared.
        return newXPath(namespaceContext).evaluate(xPathExpression, node, returnType);
    }

    public static XPath newXPath() {
        // Saxon's XPathEvaluator is created directly instead of through an XPathFactory lookup, so
        // XPath evaluation always uses Saxon whatever the JAXP configuration says.
        return new XPathEvaluator();
    }

    public static XPath newXPath(NamespaceContext namespaceContext) {
        XPath xPath = newXPath();
        // A null context leaves the evaluator's own default namespace context in place.
        if (namespaceContext != null)
            xPath.setNamespaceContext(namespaceContext);
        return xPath;
    }

    public static String toString(Node node) {
        // Renders only the node's children, not its own tag. Text, including CDATA sections since
        // they are Text nodes, is appended verbatim with no escaping; elements recurse; comments
        // and processing instructions are dropped. For <r><a id="1">x</a></r> the result is <a
        // id="1" >x</a>.
        StringBuilder row = new StringBuilder();
        NodeList children = node.getChildNodes();
        if (children != null) {
            int length = children.getLength();
            for (int i = 0; i < length; i++) {
                Node child = children.item(i);
                if (child instanceof Text)
                    row.append(child.getNodeValue());
                else if (child instanceof Element) {
                    row.append('<').append(child.getNodeName()).append(getAttributesString(child)).append('>');
                    row.append(toString(child)).append("</").append(child.getNodeName()).append('>');
                }
            }
        }
        return row.toString();
    }

    private static String getAttributesString(Node element) {
        // The buffer starts with a space and every attribute is followed by one, so an element
        // with id="1" renders as <a id="1" > and an element without attributes as <a >.
        StringBuilder attributesString = new StringBuilder(" ");
        if (element.hasAttributes()) {
            NamedNodeMap attributes = element.getAttributes();
            int length = attributes.getLength();
            for (int i = 0; i < length; i++) {
                Attr attribute = (Attr) attributes.item(i);
                attributesString.append(attribute.getName()).append("=\"").append(attribute.getValue()).append("\" ");
            }
        }
        return attributesString.toString();
    }

    public static Node importAndAdd(Node child, Node newParent) {
        // adoptNode moves the node itself, detaching it from its old parent, and returns null when
        // adoption is not possible, for example for Document or DocumentType nodes. A deep
        // importNode copy is used then, and the original is left where it was. newParent must not
        // be a Document, whose owner document is null.
        Node newChild = newParent.getOwnerDocument().adoptNode(child);
        if (newChild == null)
            newChild = newParent.getOwnerDocument().importNode(child, true);
        newParent.appendChild(newChild);
        // Callers must use the returned node, which may be the original node or a copy.
        return newChild;
    }

    public static String show(Node node, boolean indent) {
        StringWriter w = new StringWriter();
        try {
            // A deep clone is serialized. A TransformerException is swallowed, so the result may
            // be partial or empty; the StringWriter is closed afterwards, which does not affect
            // toString.
            DomUtilities.serialize(w, node.cloneNode(true), indent);
        } catch (TransformerException e) {
            // Ignore the exception
        }
        return w.toString();
    }

    public static String show(Node node) {
        // Goes through asString with indentation and no cloning, unlike the two-argument show.
        return asString(node, true);
    }

    public static String asString(Node node) {
        return asString(node, true);
    }

    public static String asString(Node node, boolean indent) {
        StringWriter w = new StringWriter();
        try {
            // Errors are ignored, so on failure the string holds whatever was written before the
            // exception.
            DomUtilities.serialize(w, node, indent);
        } catch (TransformerException e) {
            // ignore the exception
        }
        return w.toString();
    }

    public static Element getFirstElement(NodeList nodes) {
        // Skips text and other non-element nodes and returns the first element. The result is null
        // for an empty list or one without elements.
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE)
                return (Element) node;
        }
        return null;
    }

    public static Iterator<Element> elementIterator(NodeList nodes) {
        return new ElementIterator(nodes);
    }

    public static class ElementIterator implements Iterator<Element> {

        /**
         * The live or snapshot NodeList being walked; the iterator never modifies it.
         */
        private final NodeList nodes;
        /**
         * Set by hasNext() when the cursor has been left on an element, so next() can return it
         * without scanning again.
         */
        private boolean hasNext = false;
        /**
         * Index of the next node to examine. After a true hasNext() it points at the element that
         * next() will return.
         */
        int cursor = 0;

        private ElementIterator(NodeList nodes) {
            this.nodes = nodes;
        }

        public boolean hasNext() {
            // Moves the cursor past non-elements but never past a found element, so repeated
            // hasNext() calls give the same answer without consuming anything. For [text, A, text,
            // B]: hasNext sets cursor 1, next returns A and moves to 2, hasNext moves to 3, next
            // returns B, and hasNext then returns false.
            while (cursor < nodes.getLength()) {
                if (nodes.item(cursor).getNodeType() == Node.ELEMENT_NODE) {
                    hasNext = true;
                    return true;
                } else
                    cursor++;
            }
            hasNext = false;
            return false;
        }

        public Element next() {
            // Fast path after a true hasNext(): return the element at the cursor and step past it.
            if (hasNext) {
                hasNext = false;
                return (Element) nodes.item(cursor++);
            }

            Node node;
            do {
                // Without a prior hasNext() the scan happens here instead. NodeList.item returns
                // null past the end, and that ends iteration with NoSuchElementException.
                node = nodes.item(cursor++);
                if (node == null)
                    throw new NoSuchElementException();
            } while (node.getNodeType() != Node.ELEMENT_NODE);

            return (Element) node;
        }

        public void remove() {
            // The iterator is read-only; nodes must be removed through the DOM itself.
            throw new UnsupportedOperationException();
        }
    }

    /**
     * A single shared instance; it holds no state, with item always null and length always 0.
     */
    public static final NodeList EMPTY_NODE_LIST = new EmptyNodeList();

    public static NodeList emptyNodeList() {
        return EMPTY_NODE_LIST;
    }

    private static class EmptyNodeList implements NodeList {

        public Node item(int index) {
            return null;
        }

        public int getLength() {
            return 0;
        }
    }

    private static class Builder {
        /**
         * Defaults: namespace awareness and DTD validation on, entity references kept as nodes
         * rather than expanded.
         */
        private boolean namespaceAware = true;
        private boolean validating = true;
        private boolean expandEntityReferences = false;
        /**
         * Both Boolean options stay null unless set, and null means the matching factory attribute
         * is never touched, leaving the parser default.
         */
        private Boolean schemaValidation;
        private Boolean loadExternalDtd;
        private ErrorHandler errorHandler;

        /**
         * A new factory and builder are made on every build, so nothing is cached or shared
         * between calls.
         */
        private DocumentBuilder build() throws ParserConfigurationException {
            return createBuilder(createFactory());
        }

        private Builder namespaceAware(boolean namespaceAware) {
            this.namespaceAware = namespaceAware;
            return this;
        }

        private Builder validating(boolean validating) {
            this.validating = validating;
            return this;
        }

        private Builder expandEntityReferences(boolean expandEntityReferences) {
            this.expandEntityReferences = expandEntityReferences;
            return this;
        }

        private Builder schemaValidation(Boolean schemaValidation) {
            this.schemaValidation = schemaValidation;
            return this;
        }

        private Builder loadExternalDtd(Boolean loadExternalDtd) {
            this.loadExternalDtd = loadExternalDtd;
            return this;
        }

        private Builder errorHandler(ErrorHandler errorHandler) {
            this.errorHandler = errorHandler;
            return this;
        }

        private DocumentBuilderFactory createFactory() {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(namespaceAware);
            factory.setValidating(validating);
            factory.setExpandEntityReferences(expandEntityReferences);
            // XInclude and external general and parameter entities are turned off for every parser
            // built here, whatever the other options are.
            factory.setXIncludeAware(false);
            // setFeature throws ParserConfigurationException for unsupported features. That is
            // logged as a warning and the factory is used without the setting.
            setFactoryFeature(factory, "http://xml.org/sax/features/external-general-entities", false);
            setFactoryFeature(factory, "http://xml.org/sax/features/external-parameter-entities", false);
            // These attribute names are the ones Xerces-style parsers use. Factories that do not
            // recognise them throw IllegalArgumentException, which setFactoryAttribute logs and
            // ignores.
            setFactoryAttribute(factory, "http://apache.org/xml/features/validation/schema", schemaValidation);
            setFactoryAttribute(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", loadExternalDtd);
            return factory;
        }

        private void setFactoryFeature(DocumentBuilderFactory factory, String name, boolean value) {
            try {
                factory.setFeature(name, value);
            } catch (ParserConfigurationException e) {
                logger.warning(String.format("Could not set feature '%s' on '%s'.", name, factory.getClass().getName()));
            }
        }

        private void setFactoryAttribute(DocumentBuilderFactory factory, String name, Object value) {
            // A null value skips the call entirely.
            if (value != null) {
                try {
                    factory.setAttribute(name, value);
                } catch (IllegalArgumentException e) {
                    logger.warning(String.format("Could not set attribute '%s' on '%s'.", name, factory.getClass().getName()));
                }
            }
        }

        private DocumentBuilder createBuilder(DocumentBuilderFactory factory) throws ParserConfigurationException {
            try {
                DocumentBuilder builder = factory.newDocumentBuilder();
                // The handler is installed only if one was given, so the builder otherwise keeps
                // its default error reporting.
                if (errorHandler != null)
                    builder.setErrorHandler(errorHandler);
                return builder;
            } catch (ParserConfigurationException e) {
                logger.severe(String.format("Caught a %s: %s", e.getClass().getName(), e.getMessage()));
                logger.throwing(DomUtilities.class.getName(), "Builder.createBuilder", e);
                // Rethrown after logging so the caller still sees the configuration failure.
                throw e;
            }
        }
    }

    private static class DocBuilder {
        /**
         * All three are null unless set, which createDocument reads as no namespace, no document
         * element and no doctype.
         */
        private String namespaceUri;
        private String qualifiedName;
        private DocumentType documentType;

        private Document build() {
            try {
                // A throwaway DocumentBuilder with default settings is used only for its
                // DOMImplementation. ParserConfigurationException is wrapped in an unchecked
                // IllegalArgumentException, so the newDocument methods declare no checked
                // exceptions.
                return new Builder().build().getDOMImplementation().createDocument(namespaceUri, qualifiedName, documentType);
            } catch (ParserConfigurationException e) {
                throw new IllegalArgumentException(e);
            }
        }

        private DocBuilder namespaceUri(String namespaceUri) {
            this.namespaceUri = namespaceUri;
            return this;
        }

        private DocBuilder qualifiedName(String qualifiedName) {
            this.qualifiedName = qualifiedName;
            return this;
        }

        private DocBuilder documentType(DocumentType documentType) {
            this.documentType = documentType;
            return this;
        }
    }
}
