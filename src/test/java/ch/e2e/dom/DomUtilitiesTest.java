package ch.e2e.dom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.xpath.XPathConstants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

import ch.e2e.transformer.TransformerLoader;

public class DomUtilitiesTest {

    private static final String ORDER = "<order xmlns:p=\"urn:p\" id=\"7\"><item>tea</item><p:item>milk</p:item></order>";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static Document parse(String xml) throws Exception {
        return DomUtilities.parse(new StringReader(xml), false, false);
    }

    @Test
    public void parsesFromFileStreamReaderAndClasspath() throws Exception {
        File file = tmp.newFile("order.xml");
        DomUtilities.serialize(file, parse(ORDER), false);

        List<Document> docs = new ArrayList<Document>();
        docs.add(DomUtilities.parse(file, false, false));
        docs.add(DomUtilities.parse(new ByteArrayInputStream(ORDER.getBytes("UTF-8")), false, false));
        docs.add(DomUtilities.parse(new StringReader(ORDER), false, false, true));
        docs.add(DomUtilities.parseFromClasspath("ch/e2e/dom/order.xml", false, false));
        for (Document doc : docs) {
            assertEquals("7", doc.getDocumentElement().getAttribute("id"));
            assertEquals("urn:p", doc.getDocumentElement().getLastChild().getNamespaceURI());
        }
    }

    @Test
    public void namespaceAwarenessCanBeSwitchedOff() throws Exception {
        Document aware = DomUtilities.parse(new StringReader(ORDER), false, false, true);
        Document unaware = DomUtilities.parse(new StringReader(ORDER), false, false, false);
        assertEquals("item", aware.getDocumentElement().getLastChild().getLocalName());
        assertNull(unaware.getDocumentElement().getLastChild().getNamespaceURI());
        assertEquals("p:item", unaware.getDocumentElement().getLastChild().getNodeName());
    }

    @Test
    public void validatesAgainstTheDtdThroughTheErrorHandler() throws Exception {
        String dtd = "<!DOCTYPE a [<!ELEMENT a (b)><!ELEMENT b EMPTY>]>";
        final List<SAXParseException> errors = new ArrayList<SAXParseException>();
        ErrorHandler handler = new ErrorHandler() {
            public void warning(SAXParseException e) {}
            public void error(SAXParseException e) { errors.add(e); }
            public void fatalError(SAXParseException e) throws SAXParseException { throw e; }
        };
        DomUtilities.parse(new StringReader(dtd + "<a><b/></a>"), true, false, handler);
        assertTrue(errors.isEmpty());
        DomUtilities.parse(new StringReader(dtd + "<a><c/></a>"), true, false, handler);
        assertFalse(errors.isEmpty());
        errors.clear();
        DomUtilities.parse(new StringReader(dtd + "<a><c/></a>"), false, false, handler);
        assertTrue(errors.isEmpty());
    }

    @Test
    public void aFilesDtdIsFoundBesideIt() throws Exception {
        File dir = tmp.newFolder("shop");
        Files.write(new File(dir, "shop.dtd").toPath(), "<!ELEMENT shop (item)><!ELEMENT item EMPTY>".getBytes("UTF-8"));
        File file = new File(dir, "shop.xml");
        Files.write(file.toPath(), "<!DOCTYPE shop SYSTEM 'shop.dtd'><shop><item/></shop>".getBytes("UTF-8"));
        ErrorHandler handler = new ErrorHandler() {
            public void warning(SAXParseException e) {}
            public void error(SAXParseException e) throws SAXParseException { throw e; }
            public void fatalError(SAXParseException e) throws SAXParseException { throw e; }
        };
        assertEquals("shop", DomUtilities.parse(file, true, false, handler).getDocumentElement().getTagName());
    }

    @Test
    public void serializesToFileStreamAndWriter() throws Exception {
        Document doc = parse(ORDER);
        File file = new File(tmp.getRoot(), "x/y/out.xml");
        DomUtilities.serialize(file, doc, false);
        assertEquals("7", DomUtilities.parse(file, false, false).getDocumentElement().getAttribute("id"));

        final boolean[] closed = {false};
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        FilterOutputStream stream = new FilterOutputStream(bytes) {
            public void close() { closed[0] = true; }
        };
        DomUtilities.serialize(stream, doc, false, false);
        assertFalse(closed[0]);
        DomUtilities.serialize(stream, doc, false, true);
        assertTrue(closed[0]);
        assertTrue(bytes.toString("UTF-8").contains("<item>tea</item>"));
        // a node that can't be a document's root is written inside the wrapper element
        bytes.reset();
        DomUtilities.serialize(bytes, doc.getDocumentElement().getAttributeNode("id"), false, true);
        assertTrue(bytes.toString("UTF-8").contains("<DomUtilitiesSerializeDocument id=\"7\"/>"));

        StringWriter writer = new StringWriter();
        DomUtilities.serialize(writer, (Node) doc.getDocumentElement(), false, false);
        writer.write("!");
        assertTrue(writer.toString().endsWith("</order>!"));
    }

    @Test
    public void asStringIndentsOnRequestAndWrapsNonElementNodes() throws Exception {
        Document doc = parse("<a><b/></a>");
        assertTrue(DomUtilities.asString(doc, false).contains("<a><b/></a>"));
        assertTrue(DomUtilities.asString(doc, true).matches("(?s).*<a>\\s*\n\\s*<b/>.*"));
        assertTrue(DomUtilities.show(doc, false).contains("<a><b/></a>"));
        assertTrue(DomUtilities.show(doc).contains("\n"));

        assertTrue(DomUtilities.asString(doc.getDocumentElement().getFirstChild(), false).endsWith("<b/>"));
        String text = DomUtilities.asString(doc.createTextNode("hi"), false);
        assertTrue(text.endsWith("<DomUtilitiesSerializeDocument>hi</DomUtilitiesSerializeDocument>"));
    }

    @Test
    public void serializeToZipWritesOneEntryNamedAfterTheFile() throws Exception {
        File file = tmp.newFile("order.xml.zip");
        DomUtilities.serializeToZip(file, parse(ORDER), true);
        ZipFile zip = new ZipFile(file);
        try {
            List<? extends ZipEntry> entries = Collections.list(zip.entries());
            assertEquals(1, entries.size());
            assertEquals("order.xml", entries.get(0).getName());
            Document doc = DomUtilities.parse(zip.getInputStream(entries.get(0)), false, false);
            assertEquals("milk", doc.getElementsByTagNameNS("urn:p", "item").item(0).getTextContent());
        } finally {
            zip.close();
        }
    }

    @Test
    public void newDocumentVariants() {
        assertNull(DomUtilities.newDocument().getDocumentElement());
        assertEquals("a", DomUtilities.newDocument("a").getDocumentElement().getNodeName());
        Element root = DomUtilities.newDocument("urn:x", "x:a").getDocumentElement();
        assertEquals("urn:x", root.getNamespaceURI());
        assertEquals("a", root.getLocalName());
    }

    @Test
    public void copySaxonResultCopiesATransformResult() throws Exception {
        DOMResult result = new DOMResult();
        TransformerLoader.getTransformerFactory().newTransformer().transform(new DOMSource(parse(ORDER)), result);
        Document copy = DomUtilities.copySaxonResult(result);
        assertEquals("7", copy.getDocumentElement().getAttribute("id"));
        assertTrue(copy != result.getNode());
        assertNull(DomUtilities.copySaxonResult(new DOMResult(DomUtilities.newDocument())));
    }

    @Test
    public void xpathSelectsWithTheDocumentsOrTheCallersPrefixes() throws Exception {
        Document doc = parse(ORDER);
        Element root = doc.getDocumentElement();
        assertEquals(2, DomUtilities.selectNodes(doc, "/order/*").size());
        assertEquals("tea", ((Node) DomUtilities.selectNode(doc, "//item")).getTextContent());
        assertEquals("7", DomUtilities.selectNodeValue(doc, "/order/@id"));
        assertNull(DomUtilities.selectNodeValue(doc, "/order/item"));
        assertNull(DomUtilities.selectNode(doc, "/none"));
        assertEquals(2.0, DomUtilities.evaluate(doc, "count(/order/*)", XPathConstants.NUMBER));

        assertEquals("milk", DomUtilities.evaluate(root, "p:item", XPathConstants.STRING));
        BridgeNamespaceContext context = new BridgeNamespaceContext(root);
        assertEquals("urn:p", context.getNamespaceURI("p"));
        assertEquals("p", context.getPrefix("urn:p"));
        assertEquals("milk", DomUtilities.selectNodes(root, "q:item", Collections.singletonMap("q", "urn:p")).get(0).getTextContent());
        assertEquals("milk", DomUtilities.newXPath(context).evaluate("p:item", root));
    }

    @Test
    public void readsBooleansIntsAndTexts() throws Exception {
        Element e = parse("<a xmlns:n='urn:n' y='YES' t='True' n='no' f='FALSE' o='on' n:b='yes' i='12' x='1x'>"
            + "<c>no</c><d>text</d><n:d>ns</n:d><e> yes </e></a>").getDocumentElement();
        assertTrue(DomUtilities.getBoolean(e, "y", false));
        assertTrue(DomUtilities.getBoolean(e, "t", false));
        assertFalse(DomUtilities.getBoolean(e, "n", true));
        assertFalse(DomUtilities.getBoolean(e, "f", true));
        assertTrue(DomUtilities.getBoolean(e, "o", true));
        assertFalse(DomUtilities.getBoolean(e, "missing", false));
        assertFalse(DomUtilities.getBoolean(null, "y", false));
        assertTrue(DomUtilities.getBooleanNS(e, "urn:n", "b", false));
        assertEquals(12, DomUtilities.getInt(e, "i", 0));
        assertEquals(3, DomUtilities.getInt(e, "x", 3));
        assertEquals(4, DomUtilities.getInt(e, "missing", 4));

        assertFalse(DomUtilities.getBooleanFromElement(e, "c", true));
        assertTrue(DomUtilities.getBooleanFromElement(e, "e", true));
        assertFalse(DomUtilities.getBooleanFromElement((Element) e.getFirstChild(), true));
        assertEquals("text", DomUtilities.getTextValue(e, "d", null));
        assertEquals("ns", DomUtilities.getTextValueNS(e, "urn:n", "d", null));
        assertEquals("dflt", DomUtilities.getTextValue(e, "dflt"));
        assertEquals("no", DomUtilities.getTextValue((Element) e.getFirstChild(), null));
    }

    @Test
    public void tidiesCopiesAndImportsTrees() throws Exception {
        Document doc = parse("<a> <b k='v'>x<!--c--></b> <c/></a>");
        Element a = doc.getDocumentElement();
        DomUtilities.removeAllNotElementEmptyNodes(a);
        assertEquals("<b k=\"v\" >x</b><c ></c>", DomUtilities.toString(a));
        assertEquals(2, a.getFirstChild().getChildNodes().getLength());
        DomUtilities.removeAllNotElementNodes(a);
        assertEquals(0, a.getFirstChild().getChildNodes().getLength());

        Element c = (Element) a.getLastChild();
        DomUtilities.copyAttributes(a.getFirstChild(), c);
        assertEquals("v", c.getAttribute("k"));

        Document other = parse("<z/>");
        Node imported = DomUtilities.importAndAdd(c, other.getDocumentElement());
        assertSame(other, imported.getOwnerDocument());
        assertSame(imported, other.getDocumentElement().getFirstChild());
        assertEquals(1, a.getChildNodes().getLength());
    }

    @Test
    public void iteratesOverElementsOnly() throws Exception {
        Element a = parse("<a>t<b/>u<!--c--><c/>v</a>").getDocumentElement();
        assertEquals("b", DomUtilities.getFirstElement(a.getChildNodes()).getNodeName());
        assertNull(DomUtilities.getFirstElement(DomUtilities.emptyNodeList()));
        StringBuilder names = new StringBuilder();
        for (Iterator<Element> it = DomUtilities.elementIterator(a.getChildNodes()); it.hasNext();) {
            names.append(it.next().getNodeName());
        }
        assertEquals("bc", names.toString());
        Iterator<Element> it = DomUtilities.elementIterator(a.getChildNodes());
        assertEquals("b", it.next().getNodeName());
        assertEquals("c", it.next().getNodeName());
        assertFalse(it.hasNext());
    }
}
