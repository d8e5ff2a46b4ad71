/*
 * Checks NetworkTools against the loopback interface. ping is tested against a listening socket
 * and a closed one, and the host-name helpers against sample names. The httpRequest overloads run
 * against an embedded HttpServer whose handler logs each request. The checks cover request method,
 * body, Content-Length and custom header, parse errors returned as a document, a 404 reply, the
 * refusal of a non-HTTP URL, and the default port 80.
 */
package ch.e2e.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Assume;
import org.junit.Test;
import org.w3c.dom.Document;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import ch.e2e.net.NetworkTools.RequestMethod;

public class NetworkToolsTest {

    private static final String LOOPBACK = "127.0.0.1";

    @Test(timeout = 10000)
    public void pingConnectsToListeningPortsOnly() throws Exception {
        // ping returns true for a listening port and sends the payload. The peer reads to end of
        // stream and gets exactly "knock", and once the server is closed ping returns false.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName(LOOPBACK));
        assertTrue(NetworkTools.ping(LOOPBACK, server.getLocalPort(), "knock".getBytes()));
        Socket peer = server.accept();
        InputStream in = peer.getInputStream();
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1;) {
            received.write(b);
        }
        assertEquals("knock", received.toString());
        peer.close();
        server.close();
        assertFalse(NetworkTools.ping(LOOPBACK, server.getLocalPort()));
    }

    @Test
    public void namesHostsByTheirDomain() {
        String localhost = NetworkTools.getLocalhost();
        // The local host name is returned in lower case.
        assertEquals(localhost.toLowerCase(), localhost);
        assertTrue(NetworkTools.isFullQualifiedDomainName("srv.example.org"));
        // ".example" starts with a dot, "srv" has no dot and null is no name, so none of them
        // counts as fully qualified.
        assertFalse(NetworkTools.isFullQualifiedDomainName(".example"));
        assertFalse(NetworkTools.isFullQualifiedDomainName("srv"));
        assertFalse(NetworkTools.isFullQualifiedDomainName(null));
        assertEquals("srv.example.org", NetworkTools.makeFullQualifiedDomainName("srv.example.org"));
        // A short name gets the local host's domain from its first dot: with a local name of
        // pc.lan, "srv" becomes "srv.lan". With no dot it stays "srv".
        String expected = localhost.indexOf('.') > 0 ? "srv" + localhost.substring(localhost.indexOf('.')) : "srv";
        assertEquals(expected, NetworkTools.makeFullQualifiedDomainName("srv"));
    }

    /** Answers /xml with an XML reply naming the request, /text with plain text, anything else with 404. */
    static class Server implements HttpHandler {
        /**
         * Each entry reads "METHOD path [body] Content-Length X-Test". The list is copy-on-write
         * because the handler runs on server threads.
         */
        final List<String> requests = new CopyOnWriteArrayList<String>();
        final HttpServer server;

        Server(int port) throws IOException {
            // Port 0 picks a free port, and a backlog of 0 leaves the system default.
            server = HttpServer.create(new InetSocketAddress(LOOPBACK, port), 0);
            server.createContext("/", this);
            server.start();
        }

        int port() {
            return server.getAddress().getPort();
        }

        public void handle(HttpExchange exchange) throws IOException {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            for (int b; (b = in.read()) != -1;) {
                body.write(b);
            }
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " [" + body
                + "] " + exchange.getRequestHeaders().getFirst("Content-Length") + " " + exchange.getRequestHeaders().getFirst("X-Test"));
            String path = exchange.getRequestURI().getPath();
            // "/" and "/xml" get 200 with a reply element, "/text" gets 200 with plain text, and
            // any other path gets 404 with the XML body.
            byte[] reply = (path.equals("/text") ? "plain text" : "<reply method='" + exchange.getRequestMethod() + "'/>").getBytes();
            exchange.sendResponseHeaders(path.equals("/xml") || path.equals("/text") || path.equals("/") ? 200 : 404, reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
            out.close();
        }
    }

    @Test(timeout = 20000)
    public void httpRequestParsesTheReplyIntoADocument() throws Exception {
        Server server = new Server(0);
        try {
            int port = server.port();
            Map<String, String> properties = Collections.singletonMap("X-Test", "yes");
            // A GET with no body sends no Content-Length, hence the null in the log.
            Document get = NetworkTools.httpRequest("http://127.0.0.1:" + port + "/xml", properties);
            assertEquals("GET", get.getDocumentElement().getAttribute("method"));
            Document post = NetworkTools.httpRequest(new URL("http://127.0.0.1:" + port + "/xml"), RequestMethod.POST, properties, "data".getBytes());
            assertEquals("POST", post.getDocumentElement().getAttribute("method"));
            NetworkTools.httpRequest(LOOPBACK, port, "/xml", RequestMethod.POST, null, "12345".getBytes());
            // The host-and-port overload is called with null properties, so its POST carries no
            // X-Test header, and the body "12345" gives Content-Length 5.
            assertEquals("[GET /xml [] null yes, POST /xml [data] 4 yes, POST /xml [12345] 5 null]", server.requests.toString());

            // A reply that is not XML does not throw. The result is a RequestError document whose
            // first child is named after the SAXParseException class.
            Document error = NetworkTools.httpRequest(LOOPBACK, port, "/text");
            assertEquals("RequestError", error.getDocumentElement().getNodeName());
            assertEquals("org.xml.sax.SAXParseException", error.getDocumentElement().getFirstChild().getNodeName());

            try {
                // A 404 reply surfaces as FileNotFoundException.
                NetworkTools.httpRequest(LOOPBACK, port, "/missing");
                fail();
            } catch (FileNotFoundException e) {
                // a 404 reply
            }
        } finally {
            server.server.stop(0);
        }
        try {
            // A URL whose protocol is not HTTP is refused with MalformedURLException.
            NetworkTools.httpRequest(new URL("ftp://127.0.0.1/xml"));
            fail();
        } catch (MalformedURLException e) {
            assertEquals("Protocol has to be HTTP", e.getMessage());
        }
    }

    @Test(timeout = 20000)
    public void hostAndPathRequestsUseTheDefaultHttpPort() throws Exception {
        Server server;
        try {
            // Binding port 80 can fail for lack of rights or because it is in use, so the test is
            // skipped instead of failed.
            server = new Server(80);
        } catch (BindException e) {
            Assume.assumeNoException("port 80 is taken or not allowed", e);
            return;
        }
        try {
            // This overload takes no port and reaches the server on 80.
            Document reply = NetworkTools.httpRequest(LOOPBACK, "/xml", RequestMethod.GET);
            assertEquals("GET", reply.getDocumentElement().getAttribute("method"));
        } finally {
            server.server.stop(0);
        }
    }
}
