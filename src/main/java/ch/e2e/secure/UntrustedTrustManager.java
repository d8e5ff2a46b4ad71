/*
 * Wraps the platform's default X509 trust manager. Server chains that the default manager accepts
 * pass through unchanged. Rejected chains are looked up in a local JKS keystore, and if they are
 * not found there, the TrustQuestion is asked, when one is set. A TRUST_CONTINUE answer also
 * stores the first certificate, so later checks pass without asking. A CANCEL answer, or any
 * unknown code, throws a CertificateException that carries the original failure message. The
 * keystore file is reloaded from disk for every lookup and every save.
 */
package ch.e2e.secure;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trust manager which asks the user about certificates the default trust manager
 * rejects, and can store accepted ones in a local keystore.
 */
public class UntrustedTrustManager implements X509TrustManager, Logging {

  private char[] password;
  private File keystore = null;
  private TrustQuestion trustQuestion;
  private X509TrustManager originalManager = null;

  /**
   * The factory is initialised with a null KeyStore, so it uses the JVM's default trust store. The
   * keystore file need not exist yet, and password must not be null.
   */
  public UntrustedTrustManager(File keystore, String password) throws CertificateException, NoSuchAlgorithmException, KeyStoreException {
    this.keystore = keystore;
    this.password = password.toCharArray();

    TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    factory.init((KeyStore) null);
    TrustManager[] tm = factory.getTrustManagers();
    // Only the first manager is examined; if it is not an X509TrustManager, originalManager stays
    // null and the check below throws.
    if (tm != null && tm.length > 0 && tm[0] instanceof X509TrustManager) {
      originalManager = (X509TrustManager) tm[0];
    }

    if (originalManager == null) {
      String msg = "Could not get original TrustManager!";
      logger.severe(msg);
      throw new CertificateException(msg);
    }
  }

  public void setTrustQuestion(TrustQuestion trustQuestion) {
    this.trustQuestion = trustQuestion;
  }

  public void checkClientTrusted(X509Certificate[] chain, String authType) {
  }

  public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    if (chain != null && chain.length > 0) {
      try {
        // Any Throwable from the default manager, not only a CertificateException, leads on to the
        // keystore lookup, with its message kept for a later rejection.
        originalManager.checkServerTrusted(chain, authType);
      } catch (Throwable t) {
        checkOwnCertificate(chain, t.getMessage());
      }
    }
  }

  public X509TrustManager getOriginalManager() {
    return originalManager;
  }

  private void checkOwnCertificate(X509Certificate[] chain, String message) throws CertificateException {
    // The question is asked only when the first certificate is not already stored and a question
    // has been set.
    if (notInKeystore(chain) && trustQuestion != null) {
      int trustResult = trustQuestion.trust(chain);
      switch (trustResult) {
        case (TrustQuestion.CONTINUE):
          logger.fine("continue");
          break;
        case (TrustQuestion.TRUST_CONTINUE):
          logger.fine("trust & continue");
          // Saving errors are only logged, so the chain is accepted either way.
          saveKeyStore(chain);
          break;
        default:
          logger.fine("cancel/close");
          throw new CertificateException(message);
      }
    }
  }

  /**
   * Adds chain[0] under its subject DN string as alias, replacing an existing certificate entry of
   * that alias, and then rewrites the whole file.
   */
  private void saveKeyStore(X509Certificate[] chain) {
    try {
      KeyStore ks = loadKeyStore(keystore, password);
      if (ks != null) {
        ks.setCertificateEntry(chain[0].getSubjectDN().getName(), chain[0]);
        saveKeyStore(keystore, password, ks);
      }
    } catch (KeyStoreException e) {
      logger.severe("Caught a " + e.getClass().getName() + ": " + e.getMessage());
    }
  }

  /**
   * Returns false only when the alias for chain[0]'s subject DN holds a certificate equal to
   * chain[0]. A missing entry or any error gives true, and so does a different certificate under
   * the same DN. For example, a renewed server certificate with an unchanged subject is asked
   * about again.
   */
  private boolean notInKeystore(X509Certificate[] chain) {
    boolean result = true;
    try {
      KeyStore ks = loadKeyStore(keystore, password);
      if (ks != null && ks.containsAlias(chain[0].getSubjectDN().getName())) {
        X509Certificate stored = (X509Certificate) ks.getCertificate(chain[0].getSubjectDN().getName());
        if (stored != null && stored.equals(chain[0])) {
          result = false;
        }
      }
    } catch (Exception e) {
      logger.fine("Caught a " + e.getClass().getName() + ": " + e.getMessage());
    }
    return result;
  }


  public X509Certificate[] getAcceptedIssuers() {
    // Reports the default manager's issuers, not the certificates kept in the local keystore.
    return originalManager.getAcceptedIssuers();
  }

  public boolean isClientTrusted(X509Certificate[] x509Certificates) {
    return false;
  }

  public boolean isServerTrusted(X509Certificate[] x509Certificates) {
    return false;
  }

  /**
   * When the file is missing, an empty store is created in memory. If loading fails, the returned
   * instance is not initialised, so the callers' containsAlias or setCertificateEntry calls throw
   * a KeyStoreException, which those callers catch.
   */
  private KeyStore loadKeyStore(File keystore, char[] passwd) {
    KeyStore result = null;
    try {
      result = KeyStore.getInstance("JKS");

      if (keystore.isFile()) {
        InputStream in = new FileInputStream(keystore);
        result.load(in, passwd);
        in.close();
        logger.fine("loaded");
      } else {
        result.load(null, passwd);
        logger.fine("created");
      }
    } catch (Exception e) {
      logger.severe("Caught a " + e.getClass().getName() + ": " + e.getMessage());
    }
    return result;
  }

  /**
   * Overwrites the file with the whole store, protected by the same password that was used to load
   * it.
   */
  private void saveKeyStore(File keystore, char[] passwd, KeyStore data) {
    try {
      OutputStream out = new FileOutputStream(keystore);
      data.store(out, passwd);
      out.close();
      logger.fine("stored");
    } catch (Exception e) {
      logger.severe("Caught a " + e.getClass().getName() + ": " + e.getMessage());
    }
  }
}
