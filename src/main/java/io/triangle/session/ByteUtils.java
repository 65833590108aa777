package io.triangle.session;

/**
 * Conversions between tag bytes and the int keys that the TLV tables use.
 */
public class ByteUtils {

    /**
     * Reads the bytes as one unsigned big-endian number, so 9F 02 gives 0x9F02 and 9F gives 0x9F.
     */
    public static int bytesToInt(byte[] bytes) {
        int value = 0;
        for (byte b : bytes) {
            // The mask stops sign extension. Byte 9F is -97, and unmasked it would set every
            // higher bit.
            value = (value << 8) | (b & 0xff);
        }
        return value;
    }

    /**
     * Turns a two-byte tag key back into its two bytes, so 0x9F02 gives 9F 02.
     */
    public static byte[] intToBytes(int value) {
        // Only the low 16 bits are kept, so a one-byte key 0x50 gives 00 50.
        return new byte[] { (byte) (value >> 8), (byte) value };
    }
}
