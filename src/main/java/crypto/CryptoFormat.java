package crypto;

import keyset.KeyPrefix;

/**
 * Ciphertext prefix formats: a marker byte and the 4-byte key id, or nothing for raw keys.
 */
public final class CryptoFormat {
    public static final int NON_RAW_PREFIX_SIZE = 5;
    public static final byte[] RAW_PREFIX = KeyPrefix.NO_PREFIX;

    private CryptoFormat() {
    }
}
