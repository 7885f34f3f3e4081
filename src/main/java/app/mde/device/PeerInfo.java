package app.mde.device;

import app.device4.PrivacyMask;

/**
 * Peer seen over one transport. Identity fields are final; rank, presence flags, counters and
 * status change in place.
 */
public final class PeerInfo {
    public static final PeerInfo EMPTY = new PeerInfo("", "", ConnectionType.UNKNOWN, DeviceKind.UNKNOWN, MessageKind.UNKNOWN);

    public final String name;
    public final String netName;
    public final boolean sameName;

    public final ConnectionType transportKind;
    public final DeviceKind deviceKind;
    public final MessageKind deviceType;
    /** The same values as name, netName, transportKind and deviceType, under the names some callers read. */
    public final String id;
    public final String peerId;
    public final String address;
    public final ConnectionType connectionType;
    public final MessageKind kind;
    public final MessageKind messageKind;
    public int rank;
    public boolean visible;
    public boolean paired;
    public boolean connected;

    public int lanTransfer;
    /** Set on a request seen while discovery was off (analytics report it as S_OFF). */
    public boolean discovered;
    /** 2 when a known P2P group is joined directly. */
    public int connectMode;
    /** Transfer window and progress reported for this peer's session, and its connection details. */
    public long startTime;
    public long endTime;
    public int progress;
    public SecurityContext security = new SecurityContext();

    public AuthResponseData status = AuthResponseData.DEFAULT;
    /// Zero is left out of [toString].
    public int state = 0;

    public PeerInfo(String name, String netName, ConnectionType transportKind, DeviceKind deviceKind, MessageKind deviceType) {
        this.name = name;
        this.netName = netName;
        // Computed once. name must be non-null here. toString leaves out the net name when it
        // matches.
        this.sameName = name.equals(netName);
        this.transportKind = transportKind;
        this.deviceKind = deviceKind;
        this.deviceType = deviceType;
        this.id = name;
        this.peerId = netName;
        this.address = netName;
        this.connectionType = transportKind;
        this.kind = deviceType;
        this.messageKind = deviceType;
    }

    /** A connection attempt or session exists for this peer. */
    public boolean isActive() {
        return state != 0;
    }

    /** The link has been set up: state 3, set when its status info arrived (2 is connecting). */
    public boolean isCompleted() {
        return state == 3;
    }

    public boolean isAware() {
        return transportKind == ConnectionType.AWARE;
    }

    public boolean isLan() {
        return transportKind == ConnectionType.LAN;
    }

    @Override
    public String toString() {
        // Zero state, zero lanTransfer and a net name equal to name are left out, e.g. only state
        // 2 adds ", state=2".
        return PrivacyMask.maskDeviceId(name)
                + (sameName ? "" : ", net=" + PrivacyMask.maskDeviceId(netName))
                + (state == 0 ? "" : ", state=" + state)
                + (lanTransfer != 0 ? ", lan_transfer=" + lanTransfer : "")
                + ", " + status;
    }
}
