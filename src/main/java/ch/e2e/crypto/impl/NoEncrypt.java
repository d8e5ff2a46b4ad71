package ch.e2e.crypto.impl;

import java.io.IOException;
import java.io.OutputStream;

/*****************************************************************************
 *                                                                           *
 *   This class can be used if you want to leave your data unmodified by the *
 *   cryptography.                                                           *
 *                                                                           *
 *****************************************************************************/
public class NoEncrypt extends EncryptBase
{
	public OutputStream getCipherOutputStream(OutputStream out) throws IOException
	{
		return out;
	}
}
