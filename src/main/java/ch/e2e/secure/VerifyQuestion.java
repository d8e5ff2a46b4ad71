/*
 * Decides whether to proceed when the requested hostname differs from the peer's name.
 */
package ch.e2e.secure;

public interface VerifyQuestion {
  public boolean verify(String hostname, String peername);
}
