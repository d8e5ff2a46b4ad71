/*
 * Static helpers that Base64-encode or decode data held in files, byte arrays or strings, using
 * the commons-codec Base64 class. The file variants read the whole input into memory, convert it
 * in one step and write the result to a new temporary file, which is scheduled for deletion when
 * the JVM exits. The chunked flag selects output split into lines.
 */
package ch.e2e.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.codec.binary.Base64;

public class Base64Tools
{
    public static File encodeToFile(File data) throws IOException
    {
        return encodeToFile(data, false);
    }

    public static File encodeToFileChunked(File data) throws IOException
    {
        return encodeToFile(data, true);
    }
    
    public static File encodeToFile(File data, boolean chunked) throws IOException
    {
        
        // Each call makes a fresh temporary file with the prefix base64- and the default suffix.
        // deleteOnExit removes it when the JVM ends normally, so content that must outlive the
        // process has to be copied elsewhere.
        File result = File.createTempFile("base64-", null);
        result.deleteOnExit();
        
        ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
        // The entire input file is buffered in a byte array before encoding, so memory use grows
        // with the file size.
        FileUtilities.copy(new FileInputStream(data), bytesOut);
        FileUtilities.copy(new ByteArrayInputStream(Base64.encodeBase64(bytesOut.toByteArray(), chunked)), new FileOutputStream(result));
        
        return result;
    }
    
    public static String encodeToString(byte[] data, boolean chunked)
    {
        // The encoded bytes are turned into a String with the platform default charset.
        return new String(Base64.encodeBase64(data, chunked));
    }
    
    public static String encodeToString(String data, boolean chunked)
    {
        // getBytes uses the platform default charset, so the encoded result for non-ASCII text
        // depends on that default.
        return encodeToString(data.getBytes(), chunked);
    }
    
    public static String encodeToString(byte[] data)
    {
        return encodeToString(data, false);
    }
    
    public static String encodeToString(String data)
    {
        return encodeToString(data, false);
    }
    
    public static String encodeToStringChunked(byte[] data)
    {
        return encodeToString(data, true);
    }
    
    public static String encodeToStringChunked(String data)
    {
        return encodeToString(data, true);
    }
    
    public static File decodeToFile(File data) throws IOException
    {
        File result = File.createTempFile("base64-", null);
        result.deleteOnExit();
        
        ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
        FileUtilities.copy(new FileInputStream(data), bytesOut);
        // Decoding, like encoding, works on the whole buffered file in a single call.
        FileUtilities.copy(new ByteArrayInputStream(Base64.decodeBase64(bytesOut.toByteArray())), new FileOutputStream(result));
        
        return result;
    }
    
    public static void decodeToFile(String data, File decodedData) throws IOException
    {
        // Writes into the file the caller supplies rather than a temporary one.
        FileUtilities.copy(new ByteArrayInputStream(Base64.decodeBase64(data.getBytes())), new FileOutputStream(decodedData));
    }

    public static String decodeToString(String data)
    {
        // Both the input bytes and the decoded text use the platform default charset, so this
        // matches encodeToString(String) only under the same default.
        return new String(Base64.decodeBase64(data.getBytes()));
    }
    
    public static byte[] decodeToBytes(String data)
    {
        return Base64.decodeBase64(data.getBytes());
    }

}
