package app.config;

/**
 * The capability flags this device announces to its peers (KeyManager.getCapabilityFlags adds the
 * optional ones).
 */
public final class AppFeatures {
    /** Always set: the LTV auth exchange (1) and the protobuf exchange (2). */
    public static final int BASE_FLAGS = 0x3;

    private AppFeatures() {
    }
}
