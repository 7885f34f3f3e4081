package app.continuity;

/**
 * One Wi-Fi interface as reported by the continuity service: its type and whether it is up.
 */
public final class ContinuityWifiInfo {
    public final int type;
    public final boolean enabled;

    public ContinuityWifiInfo(int type, boolean enabled) {
        this.type = type;
        this.enabled = enabled;
    }
}
