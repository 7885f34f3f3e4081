package keyutil;

/**
 * Default settings of the crypto services.
 */
public final class ServiceSettings {
    /** Default security level (bits) asked of a digest. */
    public static final int defaultLevel = 128;

    private ServiceSettings() {
    }
}
