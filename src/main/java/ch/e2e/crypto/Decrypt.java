package ch.e2e.crypto;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/*****************************************************************************
 *                                                                           *
 *   Decrypt is an (decryption)-interface.                                   *
 *                                                                           *
 *****************************************************************************/
public interface Decrypt
{
	/** 
	 *    this method decrypts the entire InputStream into the OutputStream. 
	 */
	public void decrypt(InputStream in, OutputStream out) throws IOException;
	
	/**
	 *    this method returns an InputStream, where the incoming Streams
	 *    can be wrapped to be decrypted.
	 */
	public InputStream getCipherInputStream(InputStream in) throws IOException;
	
	/**
	 *    this method returns an InputStream, where the incoming File
	 *    can be wrapped to be decrypted.
	 */
	public InputStream getCipherInputStream(File in) throws IOException;
}
