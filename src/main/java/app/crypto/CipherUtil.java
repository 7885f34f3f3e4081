/*
 * Wraps a payload in a three-byte header plus an AES-CTR body, and unwraps it again. encrypt and
 * decrypt both run the same crypt step in ENCRYPT_MODE, because CTR XORs the same keystream in
 * either direction. Both sides must therefore use the same keyMaterial and sequence byte, and the
 * sequence byte travels in the header.
 */
package app.crypto;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Scrambles Wi-Fi Aware payloads with a key taken from the receiver's service info: AES-128-CTR,
 * key = SHA-256(keyMaterial)[0..16), counter block = the sequence byte then zeros. Output layout:
 * MARKER, VERSION, sequence byte, ciphertext.
 */
public final class CipherUtil {
    private static final byte MARKER = (byte) 0xE5;
    private static final byte VERSION = 1;
    private static final int HEADER = 3;

    private CipherUtil() {
    }

    public static boolean isEncrypted(byte[] data) {
        // Only the length, the marker and the version are checked, so a three-byte array that
        // starts with those two bytes counts and has an empty body.
        return data != null && data.length >= HEADER && data[0] == MARKER && data[1] == VERSION;
    }

    public static byte[] encrypt(byte[] data, byte[] keyMaterial, int sequence) {
        byte[] out = new byte[HEADER + data.length];
        out[0] = MARKER;
        out[1] = VERSION;
        // Only the low 8 bits of sequence are kept; 300 becomes 44. The stored byte, not the int,
        // seeds the counter, so decrypt rebuilds the same keystream.
        out[2] = (byte) sequence;
        byte[] body = crypt(data, keyMaterial, out[2]);
        System.arraycopy(body, 0, out, HEADER, body.length);
        return out;
    }

    public static byte[] decrypt(byte[] data, byte[] keyMaterial) {
        if (!isEncrypted(data)) {
            throw new IllegalArgumentException("not an encrypted payload");
        }
        // The sequence comes back from the header, so callers pass only the key material.
        return crypt(Arrays.copyOfRange(data, HEADER, data.length), keyMaterial, data[2]);
    }

    private static byte[] crypt(byte[] data, byte[] keyMaterial, byte sequence) {
        try {
            // SHA-256 yields 32 bytes and copyOf keeps the first 16, which gives an AES-128 key.
            byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(keyMaterial), 16);
            byte[] counter = new byte[16];
            counter[0] = sequence;
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(counter));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("AES-CTR unavailable", e);
        }
    }
}
