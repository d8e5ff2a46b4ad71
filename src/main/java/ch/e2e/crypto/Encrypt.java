package ch.e2e.crypto;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/*****************************************************************************
 *                                                                           *
 *   Encrypt is an (encryption)-interface.                                   *
 *                                                                           *
 *****************************************************************************/
 public interface Encrypt
 {
 	/**
 	 *   this method will encrypt the entire InputStream, writing the result to an OutputStream.
 	 */
	public void encrypt(InputStream in, OutputStream out) throws IOException;
	
	/**
	 *    this method returns an OutputStream, where the outcoming Streams can
	 *    be wrapped to be encrypted.
	 */	
	public OutputStream getCipherOutputStream(OutputStream out) throws IOException;
	
	/**
	 *    this method returns an OutputStream to a File, where the outcoming Streams can
	 *    be wrapped to be encrypted.
	 */	
	public OutputStream getCipherOutputStream(File out) throws IOException;
 }
