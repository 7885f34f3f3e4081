package continuity.core;

/** The discovery type that a start-discovery command (2002) asks the continuity service for. */
public enum DiscoveryType {
    DEFAULT(0);

    public final int code;

    DiscoveryType(int code) {
        this.code = code;
    }
}
