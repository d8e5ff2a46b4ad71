/*
 * Reader that detects a text encoding from a byte order mark at the start of a stream and decodes
 * the remaining bytes with it. The constructor reads up to four bytes. getCharset then matches
 * them against the UTF-32, UTF-8 and UTF-16 marks, longest first, and returns to the stream every
 * byte that is not part of a found mark. The InputStreamReader built on that stream serves all
 * later reads and the close. Without a recognised mark, the platform default charset applies.
 */
package ch.e2e.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;
import java.nio.charset.Charset;

public class BOMReader extends Reader
{
    private static final byte[] UTF_32_BIG_ENDIAN = new byte[] {
        (byte)0x00, (byte)0x00, (byte)0xfe, (byte)0xff };

    private static final byte[] UTF_32_LITTLE_ENDIAN = new byte[] {
        (byte)0xff, (byte)0xfe, (byte)0x00, (byte)0x00
    };

    private static final byte[] UTF_16_BIG_ENDIAN = new byte[] {
        (byte)0xfe, (byte)0xff
    };

    private static final byte[] UTF_16_LITTLE_ENDIAN = new byte[] {
        (byte)0xff, (byte)0xfe
    };

    private static final byte[] UTF_8 = new byte[] {
        (byte)0xef, (byte)0xbb, (byte)0xbf
    };

    private InputStreamReader internalReader;


    public BOMReader(InputStream in) throws IOException
    {
        // A pushback capacity of four covers every byte getCharset may return to the stream.
        PushbackInputStream stream = new PushbackInputStream(in, 4);
        byte[] bom = new byte[4];
        // One read may return fewer than four bytes even when more exist. count says how many
        // entries of bom are real, and it is -1 on an empty stream, which skips detection.
        int count = stream.read(bom);
        String charsetName = null;
        if (count > 0)
        {
            charsetName = getCharset(bom, count, stream);
        }

        // A null name means no mark was found, and every byte read has already been pushed back.
        if (charsetName == null)
        {
            // no BOM available, so we use the platform default charset.
            this.internalReader = new InputStreamReader(stream);
        }
        else if (!Charset.isSupported(charsetName))
        {
            throw new IOException("Charset '" + charsetName + "' is not supported");
        }
        else
        {
            Charset charset = Charset.forName(charsetName);

            this.internalReader = new InputStreamReader(stream, charset);
        }
    }

    private String getCharset(byte[] bom, int count, PushbackInputStream in) throws IOException
    {
        String charset = null;
        // The four-byte marks are tested first because the UTF-32LE mark starts with the two bytes
        // of the UTF-16LE mark. On a match, all four bytes stay consumed.
        if (arrayEquals(bom, UTF_32_BIG_ENDIAN))
        {
            charset = "UTF-32BE";
        }
        else if (arrayEquals(bom, UTF_32_LITTLE_ENDIAN))
        {
            charset = "UTF-32LE";
        }
        else
        {
            // push one char back because the next not checked byte can be part of the content.
            if (count > 3)
            {
                // Only bytes that were really read are returned. With count 4 and a UTF-8 mark,
                // reading resumes at this fourth byte.
                in.unread(bom[3]);
            }
            byte[] newBom = new byte[3];
            System.arraycopy(bom, 0, newBom, 0, 3);
            bom = newBom;

            if (arrayEquals(bom, UTF_8))
            {
                charset = "UTF-8";
            }
            else
            {
                // push one char back because the next not checked byte can be part of the content.
                if (count > 2)
                {
                    // Each unread goes in front of earlier ones. So unreading the fourth byte,
                    // then the third, then the first two, restores the order 0, 1, 2, 3.
                    in.unread(bom[2]);
                }
                newBom = new byte[2];
                System.arraycopy(bom, 0, newBom, 0, 2);
                bom = newBom;

                if (arrayEquals(bom, UTF_16_BIG_ENDIAN))
                {
                    charset = "UTF-16BE";
                }
                else if (arrayEquals(bom, UTF_16_LITTLE_ENDIAN))
                {
                    charset = "UTF-16LE";
                }
                else
                {
                    // no charset marker could be found, so push the bytes actually read back.
                    in.unread(bom, 0, Math.min(count, 2));
                }
            }
        }

        return charset;
    }

    /**
     * Compares only as many bytes as bom holds and stops at the first mismatch. Callers therefore
     * shorten bom to the mark's length first, and charsetArray must be at least that long.
     */
    private boolean arrayEquals(byte[] bom, byte[] charsetArray)
    {
        boolean result = true;
        for (int i = 0; i < bom.length && result; i++)
        {
            result = bom[i] == charsetArray[i];
        }

        return result;
    }

    @Override
    public void close() throws IOException
    {
        // Closing the inner reader also closes the stream it wraps.
        internalReader.close();
    }

    @Override
    public int read(char[] cbuf, int off, int len) throws IOException
    {
        return internalReader.read(cbuf, off, len);
    }
}
