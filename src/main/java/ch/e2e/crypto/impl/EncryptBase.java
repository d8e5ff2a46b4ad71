package ch.e2e.crypto.impl;

import ch.e2e.crypto.Encrypt;
import ch.e2e.io.FileUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/*****************************************************************************
 *                                                                           *
 *   Base of the Encrypt implementations: subclasses only wrap a stream in   *
 *   getCipherOutputStream(OutputStream).                                    *
 *                                                                           *
 *****************************************************************************/
public abstract class EncryptBase implements Encrypt
{
	public void encrypt(InputStream in, OutputStream out) throws IOException
	{
		FileUtilities.copy(in, getCipherOutputStream(out));
	}

	public OutputStream getCipherOutputStream(File out) throws IOException
	{
		return getCipherOutputStream(new FileOutputStream(out));
	}
}
