package app.message.attr;

import java.util.Arrays;
import java.util.function.BiFunction;

/**
 * The attributes that travel encrypted between devices during authentication. Values are
 * encrypted in whole AES blocks, and decryption drops their fill again; each attribute's decoder
 * then cuts the value to its length (its defaultLength, or a length the caller gives; 0 keeps the
 * whole value).
 */
public enum AuthAttributeType {
    AUTH_DATA(0),
    NETWORK_KEY(16),
    LAN_EXTRAS(0),
    COMBINED_NETWORK_KEY_LAN_EXTRAS(0),
    SENDING_DATA(0),
    P2P_ADDRESS(6),
    P2P_EXTRAS(0),
    TOKEN(0),
    CUSTOM_DATA(0);

    public final int defaultLength;
    public final BiFunction decoder = (length, value) -> cut((byte[]) value, (Integer) length);

    AuthAttributeType(int defaultLength) {
        this.defaultLength = defaultLength;
    }

    static byte[] cut(byte[] value, int length) {
        return length <= 0 || length >= value.length ? value : Arrays.copyOf(value, length);
    }

    /**
     * Reads a value framed in one 16-byte block (marker 1, up to 14 value bytes, end byte):
     * returns the value bytes, zero filled where the value was shorter.
     */
    public static byte[] parse(byte[] block) {
        if (block.length != 16 || block[0] != 1) {
            return block;
        }
        return Arrays.copyOfRange(block, 1, 15);
    }
}
