/*
 * Shows a Swing option dialog describing the first certificate of a chain and turns the pressed
 * button into one of the TrustQuestion codes. The dialog text is an HTML table built by
 * createDefaultMessage, which the dialog renders as formatted text because the string starts with
 * an html tag.
 */
package ch.e2e.secure;

import ch.e2e.util.StringTools;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import javax.swing.JOptionPane;

/**
 * Implements a default ui asking the user whether to accept an untrusted certificate.
 */
public class DefaultTrustManagerQuestion implements TrustQuestion, Logging {

  private String defaultTitle = "Untrusted Certificate";

  public int trust(X509Certificate[] chain) {
    String message = createDefaultMessage(chain);

    Object[] options = {
      "Continue",
      "Trust & Continue",
      "Cancel"
    };
    // The result is the index of the pressed button in options (0, 1 or 2), or
    // JOptionPane.CLOSED_OPTION (-1) when the dialog is closed without a choice; options[0] is the
    // button selected at first.
    int trustResult = JOptionPane.showOptionDialog(null, message, this.defaultTitle, JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, options[0]);
    // Button 0 gives CONTINUE (100) and button 1 gives TRUST_CONTINUE (101); anything else,
    // including a closed dialog, gives CANCEL (102).
    switch (trustResult) {
      case (0):
        trustResult = CONTINUE;
        break;
      case (1):
        trustResult = TRUST_CONTINUE;
        break;
      default:
        trustResult = CANCEL;
        break;
    }
    return trustResult;
  }

  /**
   * The chain must hold at least one entry, since only chain[0], the peer's own certificate, is
   * read.
   */
  protected String createDefaultMessage(X509Certificate[] chain) {
    StringBuffer message = new StringBuffer();
    message.append("<html><body><table>");
    message.append("<tr><th align=\"left\">Issued To:</th><td>" + chain[0].getSubjectDN().getName() + "</td></tr>");
    message.append("<tr><th align=\"left\">Issued By:</th><td>" + chain[0].getIssuerDN().getName() + "</td></tr>");
    message.append("<tr><th align=\"left\">&nbsp;</th><td>&nbsp;</td></tr>");
    // BigInteger.toByteArray gives two's-complement bytes, so a serial number whose top bit is set
    // shows an extra leading zero byte.
    message.append("<tr><th align=\"left\">Serial Number:</th><td>" + StringTools.toHexString(chain[0].getSerialNumber().toByteArray()) + "</td></tr>");
    message.append("<tr><th align=\"left\">&nbsp;</th><td>&nbsp;</td></tr>");
    message.append("<tr><th align=\"left\">Issued On:</th><td>" + chain[0].getNotBefore() + "</td></tr>");
    message.append("<tr><th align=\"left\">Expires On:</th><td>" + chain[0].getNotAfter() + "</td></tr>");
    message.append("<tr><th align=\"left\">&nbsp;</th><td>&nbsp;</td></tr>");

    // Both fingerprints are digests of the DER encoding; if a digest algorithm or the encoding is
    // unavailable, the failure is logged, the rows from that point on are left out, and the table
    // is still closed.
    try {
      message.append("<tr><th align=\"left\">SHA1 Fingerprint:</th><td>" + StringTools.toHexString(MessageDigest.getInstance("SHA1").digest(chain[0].getEncoded())) + "</td></tr>");
      message.append("<tr><th align=\"left\">MD5 Fingerprint:</th><td>" + StringTools.toHexString(MessageDigest.getInstance("MD5").digest(chain[0].getEncoded())) + "</td></tr>");
    } catch (NoSuchAlgorithmException e) {
      logger.severe("Caught a " + e.getClass().getName() + ": " + e.getMessage());
    } catch (CertificateEncodingException e) {
      logger.severe("Caught a " + e.getClass().getName() + ": " + e.getMessage());
      logger.throwing(getClass().getName(), "", e);
    }
    message.append("</table><br></body></html>");
    return message.toString();
  }
}
