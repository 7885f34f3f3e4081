package advprotocol;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The body coding of extended advertisements. The header before offset (packet info, service id,
 * flags) stays plain; when the flags carry SCRAMBLED, every byte from offset on is XORed with a
 * SHA-256 counter keystream over that header, so coding twice gives the plain body back.
 */
public final class PacketCodec {
    public static final int SCRAMBLED = 0x8000;

    private PacketCodec() {
    }

    /** A copy of data laid out as it came, with the body from offset on in plain form. */
    public static byte[] decode(int offset, short flags, byte[] data) {
        byte[] out = data.clone();
        if ((flags & SCRAMBLED) == 0 || offset >= data.length) {
            return out;
        }
        try {
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            byte[] block = null;
            for (int i = offset, counter = 0; i < out.length; i++) {
                int index = (i - offset) % 32;
                if (index == 0) {
                    sha256.update(data, 0, offset);
                    sha256.update((byte) counter++);
                    block = sha256.digest();
                }
                out[i] ^= block[index];
            }
            return out;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("SHA-256 unavailable", e);
        }
    }
}
