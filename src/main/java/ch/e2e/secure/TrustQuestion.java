/*
 * Asks whether to accept a certificate chain, answering with one of three constant codes.
 */
package ch.e2e.secure;

import java.security.cert.X509Certificate;

public interface TrustQuestion {
  public final static int CONTINUE = 100;
  public final static int TRUST_CONTINUE = 101;
  public final static int CANCEL = 102;

  public int trust(X509Certificate[] chain);
}
