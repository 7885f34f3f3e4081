package secureprefs;

/**
 * How preference values are encrypted.
 */
public enum PrefValueEncryption {
    AES256_GCM
}
