package ch.e2e.secure;

import javax.swing.JOptionPane;

/**
 * Implements a default ui asking the user whether to continue when the host name
 * does not match the name the certificate was presented for.
 */
public class DefaultHostnameVerifierQuestion implements VerifyQuestion, Logging {

  private String title = "Domain Name Mismatch";

  public boolean verify(String hostname, String peername) {
    String message = createDefaultMessage(hostname, peername);

    Object[] options = {
      "Continue",
      "Cancel"
    };
    return JOptionPane.showOptionDialog(null, message, title, JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, options[0]) == JOptionPane.YES_OPTION;
  }

  protected String createDefaultMessage(String hostname, String peername) {
    StringBuffer message = new StringBuffer();
    message.append("<html><body>");
    message.append("You have attempted to establish a connection with ");
    message.append("<b>" + hostname + "</b><br> but the security certificate ");
    message.append("presented belongs to <b>" + peername + "</b>.<br>");
    message.append("</html></body>");

    return message.toString();
  }
}
