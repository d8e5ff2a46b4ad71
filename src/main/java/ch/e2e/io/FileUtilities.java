package ch.e2e.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Static helpers for streams and files.
 */
public class FileUtilities
{
    private static final int BUFFER_SIZE = 4096;

    private FileUtilities()
    {
    }

    /**
     * Copies everything from in to out, then closes both streams, also when the copy fails.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException
    {
        try
        {
            byte[] buffer = new byte[BUFFER_SIZE];
            int count;
            while ((count = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, count);
            }
        }
        finally
        {
            try
            {
                in.close();
            }
            finally
            {
                out.close();
            }
        }
    }
}
