/*
 * Sets up HTTPS handling once per JVM. It builds an SSL context from UntrustedSSLProtocolFactory
 * and installs that context's socket factory as the HttpsURLConnection default. It also installs
 * an UntrustedHostnameVerifier that uses the dialog question. The same factory is registered for
 * Commons HttpClient's https scheme on port 443.
 */
package ch.e2e.secure;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.commons.httpclient.protocol.Protocol;

public class HttpsUtil {
  private static boolean initialized = false;
  private static SSLContext context;

  private HttpsUtil() {}

  public static void initialize() {
    if (!initialized) {
      // The flag is set before the setup runs, so a failure is only printed and never retried, and
      // context may stay null for every later getSSLContext call.
      initialized = true;
      try {
        // install a custom SSLSocketFactory as the HttpsURLConnection default
        UntrustedSSLProtocolFactory factory = new UntrustedSSLProtocolFactory();
        context = factory.getSSLContext();
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        UntrustedHostnameVerifier verifier = new UntrustedHostnameVerifier();
        verifier.setQuestion(new DefaultHostnameVerifierQuestion());
        HttpsURLConnection.setDefaultHostnameVerifier(verifier);

        Protocol.registerProtocol("https", new Protocol("https", factory, 443));
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * @return the shared SSL context, initialized on first use
   */
  public static SSLContext getSSLContext() {
    initialize();
    return context;
  }
}
