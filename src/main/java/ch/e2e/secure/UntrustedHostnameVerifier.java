package ch.e2e.secure;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Custom hostname verifier which asks the user when the requested hostname is
 * not a name the peer's certificate was issued for.
 */
public class UntrustedHostnameVerifier implements HostnameVerifier, Logging {

  private VerifyQuestion question;

  public void setQuestion(VerifyQuestion question) {
    this.question = question;
  }

  public boolean verify(String hostname, SSLSession session) {
    // the peer's name is looked up only for the question
    if (isCertifiedFor(hostname, session)) {
      return true;
    }
    String peername = session.getPeerHost();
    try {
      logger.fine("hostname = " + hostname);
      logger.fine("peer ip = " + session.getPeerHost());
      peername = InetAddress.getByName(session.getPeerHost()).getCanonicalHostName().toLowerCase();
      logger.fine("peer name = " + peername);
    } catch (UnknownHostException e) {
      logger.severe("Caught a " + e.getClass().getName() + ": " + e.getMessage());
      peername = session.getPeerHost();
    }

    return question.verify(hostname, peername);
  }

  /**
   * @return whether a DNS or IP subject alternative name of the peer's certificate, or its common
   *         name where it has none, is the hostname (a leading "*." stands for one label)
   */
  private boolean isCertifiedFor(String hostname, SSLSession session) {
    boolean result = false;
    List<String> names = new ArrayList<String>();
    try {
      X509Certificate certificate = (X509Certificate) session.getPeerCertificates()[0];
      if (certificate.getSubjectAlternativeNames() != null) {
        for (List<?> name : certificate.getSubjectAlternativeNames()) {
          if (name.get(0).equals(2) || name.get(0).equals(7)) {
            names.add((String) name.get(1));
          }
        }
      }
      if (names.isEmpty()) {
        for (Rdn rdn : new LdapName(certificate.getSubjectX500Principal().getName()).getRdns()) {
          if (rdn.getType().equalsIgnoreCase("CN")) {
            names.add(rdn.getValue().toString());
          }
        }
      }
    } catch (Exception e) {
      logger.fine("Caught a " + e.getClass().getName() + ": " + e.getMessage());
    }
    int dot = hostname.indexOf('.');
    for (String name : names) {
      result |= name.equalsIgnoreCase(hostname)
          || (name.startsWith("*.") && dot > 0 && name.substring(1).equalsIgnoreCase(hostname.substring(dot)));
    }
    return result;
  }
}
