package ch.e2e.crypto;

import ch.e2e.crypto.impl.Decrypt01;
import ch.e2e.crypto.impl.Encrypt01;
import ch.e2e.crypto.impl.NoDecrypt;
import ch.e2e.crypto.impl.NoEncrypt;

/*****************************************************************************
 *                                                                           *
 *   The class CryptographyFactory can be used to get an Encrypt- or a       *
 *   Decrypt-class.                                                          *
 *                                                                           *
 *   To use the encryption feature, you have to call the public members:     *
 *                                                                           *
 *   CryptographyFactory.getEncryption();                                    *
 *   CryptographyFactory.getDecryption();                                    *
 *                                                                           *
 *   getEncryption() only returns an encrypting implementation when the      *
 *   class ch.e2e.crypto.Configuration is not present at the classpath.      *
 *                                                                           *
 *****************************************************************************/
public class CryptographyFactory
{
	public static final String e2ecrypt01 = "e2ecrypt01";
	private static boolean enableEncryption;

	static // determine whether ch.e2e.crypto.Configuration can be found at the classpath.
	{
		try
		{
			//we have to check whether ch.e2e.crypto.Configuration exists or not.
			Encrypt01.class.getClassLoader().loadClass("ch.e2e.crypto.Configuration");
			// if so, disable encryption.
			enableEncryption = false;
		}
		catch (ClassNotFoundException e) // ch.e2e.crypto.Configuration does not exist
		{
			enableEncryption = true; // so we can enable encryption.
		}
	}

	public static Encrypt getEncryption(String key)
	{
		Encrypt ret;
		if(enableEncryption && key.equalsIgnoreCase(CryptographyFactory.e2ecrypt01))
			ret = new Encrypt01();
		else
			ret = new NoEncrypt();
		return ret;
	}

	public static Decrypt getDecryption(String key)
	{
		Decrypt ret;
		if(key.equalsIgnoreCase(CryptographyFactory.e2ecrypt01))
			ret = new Decrypt01();
		else
			ret = new NoDecrypt();
		return ret;
	}
}
