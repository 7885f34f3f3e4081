/*
 * Encrypts and decrypts with AES-GCM under a single key. encrypt draws a fresh random IV on every
 * call and puts it in front of the sealed bytes. decrypt reads the IV back from the first 12
 * bytes. It must get the same associated data (or null) that encrypt got, or doFinal fails
 * authentication.
 */
package crypto;

import aead.AeadCipher;
import keyset.CipherPrimitive;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * AES-GCM under one secret key: output is a 12-byte random IV followed by the ciphertext and the
 * 16-byte tag.
 */
public final class KeysetAead implements AeadCipher, CipherPrimitive {
    private static final int IV_SIZE = 12;
    private final SecretKey key;

    public KeysetAead(SecretKey key) {
        this.key = key;
    }

    @Override
    public byte[] encrypt(byte[] plaintext, byte[] associatedData) throws GeneralSecurityException {
        byte[] iv = new byte[IV_SIZE];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
        if (associatedData != null) {
            cipher.updateAAD(associatedData);
        }
        byte[] sealed = cipher.doFinal(plaintext);
        // copyOf grows the IV array to the full output length, and the sealed bytes are then
        // copied in from offset 12.
        byte[] out = Arrays.copyOf(iv, IV_SIZE + sealed.length);
        System.arraycopy(sealed, 0, out, IV_SIZE, sealed.length);
        return out;
    }

    @Override
    public byte[] decrypt(byte[] ciphertext, byte[] associatedData) throws GeneralSecurityException {
        // Input shorter than the IV plus the 16-byte tag cannot be valid; for example, 27 bytes is
        // rejected before a cipher is made.
        if (ciphertext.length < IV_SIZE + 16) {
            throw new GeneralSecurityException("ciphertext too short");
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, ciphertext, 0, IV_SIZE));
        if (associatedData != null) {
            cipher.updateAAD(associatedData);
        }
        return cipher.doFinal(ciphertext, IV_SIZE, ciphertext.length - IV_SIZE);
    }
}
