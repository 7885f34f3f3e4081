package core;

/** Feature bits of this device; a bit is enabled when it is set in bits. */
public final class FeatureFlags {
    public final int bits;

    public FeatureFlags(int bits) {
        this.bits = bits;
    }

    public boolean isEnabled(int mask) {
        return (bits & mask) == mask;
    }
}
