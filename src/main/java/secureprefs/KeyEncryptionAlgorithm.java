package secureprefs;

/**
 * How preference names are encrypted: deterministically, so that a name always maps to the same
 * stored key.
 */
public enum KeyEncryptionAlgorithm {
    AES256_SIV
}
