/*
 * Wraps an input stream in a Blowfish decrypting stream when it starts with the Encrypt01 header,
 * and otherwise returns it rewound to its first byte; when the header matches, its bytes are
 * consumed, so the cipher sees only the body.
 */
package ch.e2e.crypto.impl;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

public class Decrypt01 extends DecryptBase
{
	private Cipher dcipher;

	public Decrypt01()
	{
		super();
		// A null cipher from a failed init makes getCipherInputStream return its input unwrapped.
		dcipher = Encrypt01.init(Cipher.DECRYPT_MODE);
	}

	public InputStream getCipherInputStream(InputStream in) throws IOException
	{
		byte[] test = new byte[Encrypt01.HEADER_LENGTH];
		if(dcipher != null)
		{
			if(!in.markSupported())
			{
				in = new BufferedInputStream(in);
			}
			// only streams starting with the header are decrypted, others are read unchanged
			in.mark(Encrypt01.HEADER_LENGTH);
			int read = 0;
			int amount;
			// Loops because one read may return fewer bytes than asked; it stops early at end of
			// stream, when read returns -1.
			while((read < Encrypt01.HEADER_LENGTH) && ((amount = in.read(test, read, Encrypt01.HEADER_LENGTH - read)) > 0))
			{
				read += amount;
			}
			if((read != Encrypt01.HEADER_LENGTH) || (! Arrays.equals(Encrypt01.HEADER,test)))
			{	
				// Rewinds to the mark, so data without the header is read from its start.
				in.reset();
			}
			else
			{			
				in = new CipherInputStream(in, dcipher);
			}
		}
		return in;
	}
}
