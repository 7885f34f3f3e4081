package app.mde.device;

/**
 * The state of the link to a peer as far as it is known.
 */
public enum LinkStatus {
    UNKNOWN
}
