package app.util;

/**
 * Checks on the local key material before it is used.
 */
public final class KeyChecks {
    private KeyChecks() {
    }

    /** Throws when the key material is missing or empty. */
    public static void validate(byte[] keyMaterial) {
        if (keyMaterial == null || keyMaterial.length == 0) {
            throw new IllegalStateException("local key material is not set");
        }
    }
}
