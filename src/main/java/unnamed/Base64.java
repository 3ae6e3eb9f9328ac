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
            DECODE_TABLE[ALPHABET[i]] = i;
        }
        DECODE_TABLE[61] = 0;
    }

    public static final String encode(byte[] bArr) {
        return new String(encodeBytes(bArr, true));
    }

    /**
     * Padded standard Base64 with a CRLF after each full 76-char line but none at the end. Null or
     * empty input gives an empty array.
     */
    private static char[] encodeBytes(byte[] bArr, boolean z) {
        int i = bArr != null ? bArr.length : 0;
        if (i == 0) {
            return new char[0];
        }
        int i2 = i / 3 * 3;
        // For example, 58 bytes give 80 chars plus one CRLF, 82 in all.
        int encodedLength = ((i - 1) / 3 + 1) << 2;
        // Room for a CRLF after every 76 output characters
        int totalLength = encodedLength + (((encodedLength - 1) / 76) << 1);
        char[] cArr = new char[totalLength];
        int in = 0;
        int out = 0;
        int groups = 0;
        while (in < i2) {
            int bits = (bArr[in++] & 0xff) << 16 | (bArr[in++] & 0xff) << 8 | (bArr[in++] & 0xff);
            cArr[out++] = ALPHABET[bits >>> 18 & 0x3f];
            cArr[out++] = ALPHABET[bits >>> 12 & 0x3f];
            cArr[out++] = ALPHABET[bits >>> 6 & 0x3f];
            cArr[out++] = ALPHABET[bits & 0x3f];
            // 19 groups make 76 chars; the bound keeps a CRLF off the very end.
            if (++groups == 19 && out < totalLength - 2) {
                cArr[out++] = '\r';
                cArr[out++] = '\n';
                groups = 0;
            }
        }
        int remaining = i - i2;
        if (remaining > 0) {
            // The last 1 or 2 bytes are shifted so 6-bit groups read down from bit 12. They go in
            // the fixed end slots because they always finish the output.
            int bits = ((bArr[i2] & 0xff) << 10) | (remaining == 2 ? (bArr[i - 1] & 0xff) << 2 : 0);
            cArr[totalLength - 4] = ALPHABET[bits >> 12];
            cArr[totalLength - 3] = ALPHABET[bits >>> 6 & 0x3f];
            cArr[totalLength - 2] = remaining == 2 ? ALPHABET[bits & 0x3f] : '=';
            cArr[totalLength - 1] = '=';
        }
        return cArr;
    }
}
