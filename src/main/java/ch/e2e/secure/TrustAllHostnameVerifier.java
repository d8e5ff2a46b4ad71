package ch.e2e.secure;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * The TrustAllHostnameVerifier trusts all hostnames.
 *
 */
public class TrustAllHostnameVerifier implements HostnameVerifier {

  /**
   * Trusts all hostnames.
   *
   * @return always true
   */
  @Override
  public boolean verify(String s, SSLSession sslSession) {
    return true;
  }
}
