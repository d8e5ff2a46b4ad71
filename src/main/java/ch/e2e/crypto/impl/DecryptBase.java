package ch.e2e.crypto.impl;

import ch.e2e.crypto.Decrypt;
import ch.e2e.io.FileUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/*****************************************************************************
 *                                                                           *
 *   Base of the Decrypt implementations: subclasses only wrap a stream in   *
 *   getCipherInputStream(InputStream).                                      *
 *                                                                           *
 *****************************************************************************/
public abstract class DecryptBase implements Decrypt
{
	public void decrypt(InputStream in, OutputStream out) throws IOException
	{
		FileUtilities.copy(getCipherInputStream(in), out);
	}

	public InputStream getCipherInputStream(File in) throws IOException
	{
		return getCipherInputStream(new FileInputStream(in));
	}
}
