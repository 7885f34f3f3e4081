package keyset;

import aead.AeadCipher;

/**
 * The primitive that keyset entries provide for encryption and decryption.
 */
public interface CipherPrimitive extends AeadCipher {
}
