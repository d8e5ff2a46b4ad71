/*
 * Builds Blowfish ciphers in ECB mode with PKCS5 padding from a fixed 16-byte key, and writes a
 * plain header ahead of the encrypted body, which is what Decrypt01 checks for before it decrypts.
 * The static init serves both directions and is also used by Decrypt01. On failure init logs and
 * returns null, and a null cipher turns wrapping into a pass-through.
 */
package ch.e2e.crypto.impl;

import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class Encrypt01 extends EncryptBase implements Logging
{
	public static final String HEADER_STRING = "e2ecrypt01";
	public static final byte[] HEADER = {101, 50, 101, 99, 114, 121, 112, 116, 48, 49};
	public static final int HEADER_LENGTH = HEADER.length;
	
	private static final String ALGORITHM = "Blowfish/ECB/PKCS5Padding";
	// placeholder key
	private static final byte[] raw = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

	private Cipher ecipher;

	public Encrypt01()
	{
		super();
		ecipher = init(Cipher.ENCRYPT_MODE);
	}

	/**
	 * Returns null rather than throwing when the key, algorithm or padding is rejected; callers
	 * take null to mean no encryption.
	 */
	public static Cipher init(int encOrDecMode)
	{
		Cipher cipher = null;
		try 
		{
			
			SecretKeySpec skeySpec = new SecretKeySpec(raw, "Blowfish");	
			cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(encOrDecMode, skeySpec);
		} 
		catch (InvalidKeyException e) 
		{
			logger.severe("Caught a " + e.getClass().getName() + ": " + e.getMessage());
			logger.severe("Disable encryption");
		} 
		catch (NoSuchAlgorithmException e) 
		{
			logger.severe("Caught a " + e.getClass().getName() + ": " + e.getMessage());
			logger.severe("Disable encryption");
		} 
		catch (NoSuchPaddingException e) 
		{
			logger.severe("Caught a " + e.getClass().getName() + ": " + e.getMessage());
			logger.severe("Disable encryption");
		}		
		return cipher;
	}
	
	public OutputStream getCipherOutputStream(OutputStream out) throws IOException
	{
		if(ecipher != null)
		{
			// The header is written unencrypted, before the cipher stream is attached, so it
			// matches the plain bytes Decrypt01 reads and compares.
			out.write(Encrypt01.HEADER);	
			out = new CipherOutputStream(out, ecipher);
		}
		return out;
	}
}
