package ch.e2e.crypto.impl;

import java.io.IOException;
import java.io.InputStream;

/*****************************************************************************
 *                                                                           *
 *   This class can be used if you want to leave your data unmodified by the *
 *   cryptography.                                                           *
 *                                                                           *
 *****************************************************************************/
public class NoDecrypt extends DecryptBase
{
	public InputStream getCipherInputStream(InputStream in) throws IOException
	{
		return in;
	}
}
