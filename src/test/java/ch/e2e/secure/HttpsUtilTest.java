/*
 * Runs the HTTPS trust handling end to end against a local HttpsServer that presents a freshly
 * generated self-signed certificate for localhost. Before any test it points user.home at a
 * temporary folder and calls HttpsUtil.initialize, and it restores user.home afterwards. The
 * Answerer thread watches for Swing dialogs, records their titles and presses a named button, so
 * the untrusted-certificate and name-mismatch questions are answered without a user. The main test
 * depends on the order of its steps, because trust granted in one step carries into the next. The
 * other tests drive the hostname verifier and trust manager directly, with stub questions in place
 * of dialogs.
 */
package ch.e2e.secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.protocol.Protocol;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class HttpsUtilTest {

    /**
     * Titles of the two dialogs the tests expect to see; Answerer records titles, so lists of them
     * are compared against these.
     */
    private static final String TRUST_TITLE = "Untrusted Certificate";
    private static final String HOST_TITLE = "Domain Name Mismatch";

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Holds the real home folder so stopServer can put it back once all tests have run.
     */
    private static String userHome;
    private static HttpsServer server;

    /** @return a new key store with the key of a self-signed certificate for the host, under the alias "server" */
    private static KeyStore keys(String host) throws Exception {
        // One PKCS12 file per host inside the class-wide temporary folder; the keytool password
        // "secret" is reused to load it.
        File serverKeys = new File(tmp.getRoot(), host + ".p12");
        // Runs the JDK's own keytool as a separate process. The SAN entry names only the host, so
        // the certificate for localhost does not match a request to 127.0.0.1. That gap is what
        // the name-mismatch steps use.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
            "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=" + host, "-ext", "SAN=dns:" + host,
            "-validity", "2", "-storetype", "PKCS12", "-keystore", serverKeys.getPath(), "-storepass", "secret")
            .inheritIO().start();
        // A nonzero exit would leave no key file, so the check fails here rather than on a
        // confusing load error.
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new FileInputStream(serverKeys), "secret".toCharArray());
        return keys;
    }

    @BeforeClass
    public static void startServerWithSelfSignedCertificate() throws Exception {
        KeyStore keys = keys("localhost");
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "secret".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        // Only key managers are set: the server presents its certificate but does not check
        // clients. The null random source selects the default.
        context.init(keyManagers.getKeyManagers(), null, null);

        // Port 0 lets the system pick a free port, which get and the httpclient request read back
        // from getAddress().
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                byte[] reply = "<ok/>".getBytes();
                // The content length is given exactly: five bytes, which matches the buffer that
                // get reads into.
                exchange.sendResponseHeaders(200, reply.length);
                OutputStream out = exchange.getResponseBody();
                out.write(reply);
                out.close();
            }
        });
        server.start();

        userHome = System.getProperty("user.home");
        // Switched before initialize, so any trust keystore it keeps under the home folder lands
        // in the temporary folder and not in the real one.
        System.setProperty("user.home", tmp.newFolder("home").getPath());
        HttpsUtil.initialize();
    }

    @AfterClass
    public static void stopServer() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
        System.setProperty("user.home", userHome);
    }

    /** Presses the given button in every dialog that shows while it runs, and notes the dialogs' titles. */
    static class Answerer extends Thread {
        /**
         * Filled on the answerer thread and read on the test thread, so it needs a list that is
         * safe to share.
         */
        final List<String> titles = new CopyOnWriteArrayList<String>();
        final String button;
        /**
         * Volatile so the polling loop sees finish() from the test thread.
         */
        volatile boolean done;

        Answerer(String button) {
            this.button = button;
            // As a daemon, an answerer still polling cannot keep the JVM alive after the tests
            // end.
            setDaemon(true);
            // Starts in the constructor, so it is already watching before the request that opens a
            // dialog.
            start();
        }

        public void run() {
            while (!done) {
                for (Window window : Window.getWindows()) {
                    // Only visible dialogs count. Waiting below until the dialog hides keeps the
                    // same dialog from being recorded twice.
                    if (window instanceof JDialog && window.isShowing()) {
                        titles.add(((JDialog) window).getTitle());
                        // If no button carries the text, the click fails inside invokeAndWait and
                        // the caught exception ends the thread.
                        final AbstractButton pressed = find(window, button);
                        try {
                            // the option pane resets its value once it is shown: press after that
                            Thread.sleep(300);
                            // The click runs on the event dispatch thread, as Swing requires for
                            // touching components.
                            SwingUtilities.invokeAndWait(new Runnable() {
                                public void run() {
                                    pressed.doClick();
                                }
                            });
                            while (window.isShowing()) {
                                Thread.sleep(10);
                            }
                        } catch (Exception e) {
                            // Interruption or a failed click ends the thread; titles already
                            // recorded stay in the list.
                            return;
                        }
                    }
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }

        /**
         * A request has returned only after its dialog was answered, and the title is added before
         * the click, so the list is complete when a test calls this.
         */
        List<String> finish() {
            done = true;
            return titles;
        }
    }

    /**
     * Depth-first search in component order; returns the first button whose text matches exactly,
     * or null if none does.
     */
    static AbstractButton find(Component component, String text) {
        if (component instanceof AbstractButton && text.equals(((AbstractButton) component).getText())) {
            return (AbstractButton) component;
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                AbstractButton found = find(child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Reads at most five bytes, the length of the server's reply.
     */
    private static String get(String host) throws IOException {
        HttpsURLConnection connection = (HttpsURLConnection) new URL("https://" + host + ":" + server.getAddress().getPort() + "/").openConnection();
        InputStream in = connection.getInputStream();
        byte[] reply = new byte[5];
        in.read(reply);
        in.close();
        return new String(reply);
    }

    /**
     * Any IOException counts as a refusal, whether from the trust check, the host check or the
     * connection itself.
     */
    private static boolean refused(String host) {
        try {
            get(host);
            return false;
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * The timeout ends the test if a dialog never gets answered.
     */
    @Test(timeout = 120000)
    public void untrustedServersAreReachedWhenTheUserSaysSo() throws Exception {
        File keystore = new File(System.getProperty("user.home"), UntrustedSSLProtocolFactory.KEYSTORE_NAME);

        Answerer answerer = new Answerer("Cancel");
        // Cancelling the certificate question makes the request fail, and the test expects no
        // trust keystore to be written yet.
        assertTrue(refused("localhost"));
        assertTrue(answerer.finish().contains(TRUST_TITLE));
        assertFalse(keystore.exists());

        answerer = new Answerer("Trust & Continue");
        // Trusting lets the request through after exactly one certificate question.
        assertEquals("<ok/>", get("localhost"));
        assertEquals("[" + TRUST_TITLE + "]", answerer.finish().toString());
        KeyStore trusted = KeyStore.getInstance("JKS");
        // A null password loads the JKS store without checking its integrity; the test expects the
        // certificate to be stored under its lowercased subject name.
        trusted.load(new FileInputStream(keystore), null);
        assertTrue(trusted.containsAlias("cn=localhost"));

        answerer = new Answerer("Cancel");
        // The answerer is set to Cancel, yet the request succeeds with no dialog, so the earlier
        // trust must be remembered.
        assertEquals("<ok/>", get("localhost"));
        assertTrue(answerer.finish().isEmpty());

        answerer = new Answerer("Cancel");
        // The certificate is now trusted, but its name is localhost. The test expects only the
        // mismatch question, and refusal on Cancel.
        assertTrue(refused("127.0.0.1"));
        assertEquals("[" + HOST_TITLE + "]", answerer.finish().toString());

        answerer = new Answerer("Continue");
        // Continue accepts the mismatch; again only the host question shows, not the certificate
        // one.
        assertEquals("<ok/>", get("127.0.0.1"));
        assertEquals("[" + HOST_TITLE + "]", answerer.finish().toString());

        // commons-httpclient reaches the server through the registered factory, which trusts it now
        assertTrue(Protocol.getProtocol("https").getSocketFactory() instanceof UntrustedSSLProtocolFactory);
        answerer = new Answerer("Cancel");
        GetMethod get = new GetMethod("https://localhost:" + server.getAddress().getPort() + "/");
        // Any dialog would be cancelled and fail the request, so the 200 here together with an
        // empty title list shows the factory already trusts the server.
        assertEquals(200, new HttpClient().executeMethod(get));
        assertEquals("<ok/>", get.getResponseBodyAsString());
        assertTrue(answerer.finish().isEmpty());
    }

    @Test
    public void hostnameVerifierAsksWhenTheCertificateIsForAnotherHost() throws Exception {
        // A certificate issued for other.example, so its name cannot match localhost.
        final Certificate[] chain = keys("other.example").getCertificateChain("server");
        // the peer's address names the requested host, but its certificate doesn't
        SSLSession session = (SSLSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {SSLSession.class},
            new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) {
                    // getPeerHost answers localhost; every other method returns the chain, which
                    // fits only methods returning Certificate[], such as getPeerCertificates.
                    return method.getName().equals("getPeerHost") ? "localhost" : chain;
                }
            });
        final List<String> asked = new ArrayList<String>();
        UntrustedHostnameVerifier verifier = new UntrustedHostnameVerifier();
        verifier.setQuestion(new VerifyQuestion() {
            public boolean verify(String hostname, String peername) {
                asked.add(hostname + " " + peername);
                return false;
            }
        });
        // The certificate is for other.example, so checking localhost asks the question once, with
        // the requested host and the peer host. The false answer makes verify return false.
        assertFalse(verifier.verify("localhost", session));
        assertEquals("[localhost localhost]", asked.toString());
        // The requested name now matches the certificate, so no question is asked and the count
        // stays at one.
        assertTrue(verifier.verify("other.example", session));
        assertEquals(1, asked.size());
    }

    @Test
    public void trustManagerAsksWhenItCannotReadItsKeystore() throws Exception {
        File keystore = tmp.newFile("corrupt-truststore");
        // Bytes that are not a keystore, so the trust manager cannot read its trust store.
        Files.write(keystore.toPath(), "no keystore".getBytes());
        UntrustedTrustManager manager = new UntrustedTrustManager(keystore, "changeit");
        final List<X509Certificate[]> asked = new ArrayList<X509Certificate[]>();
        manager.setTrustQuestion(new TrustQuestion() {
            public int trust(X509Certificate[] chain) {
                asked.add(chain);
                // Cancelling should make checkServerTrusted throw after asking exactly once.
                return TrustQuestion.CANCEL;
            }
        });
        Certificate certificate = keys("untrusted.example").getCertificate("server");
        try {
            manager.checkServerTrusted(new X509Certificate[] {(X509Certificate) certificate}, "RSA");
            fail();
        } catch (CertificateException e) {
            assertEquals(1, asked.size());
        }
    }

    @Test
    public void trustAllHostnameVerifierTrustsAnyName() {
        // The session is null, so this verifier is expected to accept a name without looking at
        // the session.
        assertTrue(new TrustAllHostnameVerifier().verify("any", null));
    }
}
