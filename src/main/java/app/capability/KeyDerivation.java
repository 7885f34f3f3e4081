package app.capability;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Derives a per-device key from a device address and a counter. */
public final class KeyDerivation {
    private KeyDerivation() {
    }

    /** SHA-256 over the address bytes and the big-endian counter, cut to 16 bytes. */
    public static byte[] derive(byte[] address, int counter) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(address);
            digest.update(new byte[]{(byte) (counter >>> 24), (byte) (counter >>> 16), (byte) (counter >>> 8), (byte) counter});
            byte[] out = new byte[16];
            System.arraycopy(digest.digest(), 0, out, 0, 16);
            return out;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
