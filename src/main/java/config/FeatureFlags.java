package config;

/** Advertised flag words. */
public final class FeatureFlags {
    /**
     * The flags every advertisement starts from. Bit 2048 (develop mode) is not among them, so a
     * release device sends no nonce and no mixed seed.
     */
    public static final short BASE = 0;

    private FeatureFlags() {
    }
}
