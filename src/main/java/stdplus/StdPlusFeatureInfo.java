package stdplus;

/** Version of the standard-plus feature set. */
public final class StdPlusFeatureInfo {
    public final int major;
    public final int minor;

    public StdPlusFeatureInfo(int major, int minor) {
        this.major = major;
        this.minor = minor;
    }
}
