package ch.e2e.secure;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * Socket factory for commons-httpclient's https protocol whose SSLContext trusts what the
 * default trust manager trusts, certificates the user trusted before (kept in a keystore in the
 * user's home folder), and, after asking the user, any other.
 */
public class UntrustedSSLProtocolFactory implements SecureProtocolSocketFactory {

  /**
   * The keystore of the certificates the user trusts, in the folder of the user.home property.
   */
  public static final String KEYSTORE_NAME = ".e2e-truststore";

  private static final String KEYSTORE_PASSWORD = "changeit";

  private SSLContext context;

  public UntrustedSSLProtocolFactory() throws GeneralSecurityException {
    UntrustedTrustManager trustManager = new UntrustedTrustManager(new File(System.getProperty("user.home"), KEYSTORE_NAME), KEYSTORE_PASSWORD);
    trustManager.setTrustQuestion(new DefaultTrustManagerQuestion());
    context = SSLContext.getInstance("TLS");
    context.init(null, new TrustManager[] {trustManager}, null);
  }

  public SSLContext getSSLContext() {
    return context;
  }

  public Socket createSocket(String host, int port) throws IOException {
    return context.getSocketFactory().createSocket(host, port);
  }

  public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException {
    return context.getSocketFactory().createSocket(host, port, localAddress, localPort);
  }

  public Socket createSocket(String host, int port, InetAddress localAddress, int localPort, HttpConnectionParams params) throws IOException {
    Socket socket = context.getSocketFactory().createSocket();
    socket.bind(new InetSocketAddress(localAddress, localPort));
    socket.connect(new InetSocketAddress(host, port), params == null ? 0 : params.getConnectionTimeout());
    return socket;
  }

  public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
    return context.getSocketFactory().createSocket(socket, host, port, autoClose);
  }
}
