/*
 * Encodes bytes as padded standard Base64 with a CRLF after every 76 output characters, writing
 * into a char array whose size is worked out up front. A static block also maps each alphabet
 * character back to its 6-bit value, with -1 everywhere else and the pad character as 0. encode
 * only wraps the array from encodeBytes in a String.
 */
package unnamed;

import java.util.Arrays;

public final class Base64 {
    private static final int[] DECODE_TABLE;
    private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    static {
        DECODE_TABLE = new int[256];
        Arrays.fill(DECODE_TABLE, -1);
        int length = ALPHABET.length;
        for (int i = 0; i < length; i++) {
            // All alphabet characters are below 256, so each one indexes the table directly.
            DECODE_TABLE[ALPHABET[i]] = i;
        }
        DECODE_TABLE['='] = 0;
    }

    public static final String encode(byte[] bytes) {
        return new String(encodeBytes(bytes));
    }

    /**
     * Padded standard Base64 with a CRLF after each full 76-char line but none at the end. Null or
     * empty input gives an empty array.
     */
    private static char[] encodeBytes(byte[] bytes) {
        int length = bytes != null ? bytes.length : 0;
        if (length == 0) {
            return new char[0];
        }
        // The loop handles only whole three-byte groups; for 58 bytes this is 57, which leaves one
        // byte over.
        int wholeGroupsEnd = length / 3 * 3;
        // For example, 58 bytes give 80 chars plus one CRLF, 82 in all.
        int encodedLength = ((length - 1) / 3 + 1) << 2;
        // Room for a CRLF after every 76 output characters
        int totalLength = encodedLength + (((encodedLength - 1) / 76) << 1);
        char[] chars = new char[totalLength];
        int in = 0;
        int out = 0;
        int groups = 0;
        while (in < wholeGroupsEnd) {
            // Masking each byte with 0xff stops a negative byte from sign-extending into the upper
            // bits of the 24-bit group.
            int bits = (bytes[in++] & 0xff) << 16 | (bytes[in++] & 0xff) << 8 | (bytes[in++] & 0xff);
            chars[out++] = ALPHABET[bits >>> 18 & 0x3f];
            chars[out++] = ALPHABET[bits >>> 12 & 0x3f];
            chars[out++] = ALPHABET[bits >>> 6 & 0x3f];
            chars[out++] = ALPHABET[bits & 0x3f];
            // 19 groups make 76 chars; the bound keeps a CRLF off the very end.
            if (++groups == 19 && out < totalLength - 2) {
                chars[out++] = '\r';
                chars[out++] = '\n';
                groups = 0;
            }
        }
        int remaining = length - wholeGroupsEnd;
        if (remaining > 0) {
            // The last 1 or 2 bytes are shifted so 6-bit groups read down from bit 12. They go in
            // the fixed end slots because they always finish the output.
            int bits = ((bytes[wholeGroupsEnd] & 0xff) << 10) | (remaining == 2 ? (bytes[length - 1] & 0xff) << 2 : 0);
            chars[totalLength - 4] = ALPHABET[bits >> 12];
            chars[totalLength - 3] = ALPHABET[bits >>> 6 & 0x3f];
            chars[totalLength - 2] = remaining == 2 ? ALPHABET[bits & 0x3f] : '=';
            chars[totalLength - 1] = '=';
        }
        return chars;
    }
}
