package app.mde.device;

import app.device4.PrivacyMask;

/**
 * The connection settings carried by an auth request or response ("ProtocolCommonData"): the
 * link type, the P2P role and frequency asked for and agreed, the network key, the P2P group
 * secret and the LAN link. Filled in place while the request is built or parsed.
 */
public final class AuthResponseData {
    public static final AuthResponseData DEFAULT = new AuthResponseData(ConnectionType.UNKNOWN);
    public static final AuthResponseData EMPTY = DEFAULT;

    public final ConnectionType type;
    /** Network (MAC) key of the link; empty when none. */
    public byte[] keyData = SecurityContext.EMPTY_BYTES;
    public byte[] nonce;
    public byte[] hash;
    /** The requester's own network info, which its request carries; also the group passphrase. */
    public byte[] secret;
    /** The peer's network info, from which the channel and frequency are derived. */
    public byte[] networkInfo;
    /** P2P role and frequency agreed with the peer. */
    public int role;
    public int frequency;
    /** P2P group band; 0 lets the platform choose. */
    public int band;
    /** P2P role and frequency the request asks for. */
    public int requestedRole;
    public int requestedFrequency;
    /** 1 and 2: group negotiation modes, 3: the frequency is already known; a request carries it as its role. */
    public int mode;
    public String address;
    public String p2pName;
    public DeviceLinkState linkState = DeviceLinkState.EMPTY;
    /** Set when the LAN link runs on an interface other than WLAN or hotspot. */
    public boolean legacyMode;
    public boolean lanHandover;
    public ObjectPair pair;
    /** The responder's own network info, which its reply carries. */
    public byte[] localInfo;

    public AuthResponseData(ConnectionType type) {
        this.type = type;
    }

    public void setPair(ObjectPair pair) {
        this.pair = pair;
    }

    public byte[] getKeyData() {
        return keyData == null ? SecurityContext.EMPTY_BYTES : keyData;
    }

    public byte[] toBytes() {
        return getKeyData();
    }

    public byte[] getPassphrase() {
        return secret == null ? SecurityContext.EMPTY_BYTES : secret;
    }

    public String getAddress() {
        return address == null ? "" : address;
    }

    public String deviceAddress() {
        return getAddress();
    }

    public String resolvePeerAddress() {
        return linkState != null && linkState.isSet() ? linkState.peerIp : getAddress();
    }

    public String value() {
        return getAddress();
    }

    public String getName() {
        return p2pName == null ? "" : p2pName;
    }

    /** A key is present, so a pre-shared-key session can go on. */
    public boolean isValid() {
        return keyData != null && keyData.length > 0;
    }

    /** The peer's settings arrived: a key and, for P2P, a role; for LAN, the link. */
    public boolean isComplete() {
        if (!isValid()) {
            return false;
        }
        return switch (type) {
            case P2P -> role != 0;
            case LAN -> linkState != null && linkState.isSet();
            default -> true;
        };
    }

    /** A LAN link is up already, so nothing must be set up. */
    public boolean isEstablished() {
        return type == ConnectionType.LAN && linkState != null && linkState.isValid();
    }

    /** The peer runs a group on a known frequency, so we join it without negotiating. */
    public boolean isAutoGo() {
        return type == ConnectionType.P2P && mode == 3;
    }

    public boolean isDirect() {
        return type == ConnectionType.P2P || type == ConnectionType.LAN;
    }

    /** No peer address: any peer matches. */
    public boolean isWildcard() {
        return address == null || address.isEmpty();
    }

    public String summary() {
        return toString();
    }

    @Override
    public String toString() {
        return "[" + type + ", mode=" + mode + ", role=" + role + "/" + requestedRole + ", freq=" + frequency + "/"
                + requestedFrequency + (address == null ? "" : ", addr=" + PrivacyMask.maskDeviceId(address))
                + (legacyMode ? ", legacy" : "") + (lanHandover ? ", lanHandover" : "") + "]";
    }
}
