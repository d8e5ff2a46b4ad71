package ch.e2e.util;

/**
 * String utilities.
 */
public class StringTools
{
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    private StringTools()
    {
    }

    /**
     * Writes each byte as two upper case hex digits, separated by colons, for example "0A:FF".
     */
    public static String toHexString(byte[] bytes)
    {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < bytes.length; i++)
        {
            if (i > 0)
            {
                result.append(':');
            }
            result.append(HEX_DIGITS[(bytes[i] >> 4) & 0x0f]).append(HEX_DIGITS[bytes[i] & 0x0f]);
        }
        return result.toString();
    }
}
