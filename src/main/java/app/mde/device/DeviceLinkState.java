package app.mde.device;

import app.device.proto.NetworkAddress;
import app.device.proto.NetworkAddressBuilder;
import app.util.AppLog;

import com.google.protobuf.ByteString;

import java.net.InetAddress;

/**
 * A LAN link to a peer: connection id, the peer's and our IP address, and the network
 * interface carrying it.
 */
public final class DeviceLinkState {
    public static final DeviceLinkState EMPTY = new DeviceLinkState(0, "", "", InterfaceType.NONE, "");
    public static final DeviceLinkState DEFAULT = EMPTY;
    public static final DeviceLinkState UNLINKED = new DeviceLinkState(-1, "", "", InterfaceType.NONE, "");

    /** The interface name as its own value, read as netName.interfaceName. */
    public static final class NetName {
        public final String interfaceName;

        public NetName(String interfaceName) {
            this.interfaceName = interfaceName;
        }
    }

    public final int connectionId;
    public final String peerIp;
    public final String localIp;
    public final InterfaceType interfaceType;
    public final NetName netName;
    /** The peer address, our own address on the link, the service port and the network id. */
    public String address;
    public String ownAddress;
    public int port;
    public String networkId;

    public DeviceLinkState(int connectionId, String peerIp, String localIp, InterfaceType interfaceType, String name) {
        this.connectionId = connectionId;
        this.peerIp = peerIp;
        this.localIp = localIp;
        this.interfaceType = interfaceType;
        this.netName = new NetName(name == null ? "" : name);
        this.address = peerIp;
        this.ownAddress = localIp;
    }

    public boolean isSet() {
        return peerIp != null && !peerIp.isEmpty();
    }

    public boolean isValid() {
        return isSet() && localIp != null && !localIp.isEmpty();
    }

    public boolean isAvailable() {
        return isValid();
    }

    public boolean isLan() {
        return isValid() && interfaceType != InterfaceType.NONE;
    }

    /**
     * True when we have an address of our own on the peer's link, i.e. the peer is on one of our
     * networks. Our own service is told apart by comparing ownAddress with address.
     */
    public boolean isOwnLink() {
        return ownAddress != null && !ownAddress.isEmpty();
    }

    /** Our address on the link (raw IP bytes, empty if unknown) and the interface type's code. */
    public NetworkAddress getNetworkAddress() {
        byte[] ip = new byte[0];
        if (localIp != null && !localIp.isEmpty()) {
            try {
                ip = InetAddress.getByName(localIp).getAddress();
            } catch (Exception e) {
                AppLog.error("DeviceLinkState", "getNetworkAddress", e);
            }
        }
        NetworkAddressBuilder builder = NetworkAddress.newBuilder();
        builder.copyOnWrite();
        NetworkAddress.setIpAddress((NetworkAddress) builder.K, ByteString.copyFrom(ip, 0, ip.length));
        NetworkAddress.setNetworkInterfaceType((NetworkAddress) builder.K, interfaceType.code);
        return (NetworkAddress) builder.a();
    }

    @Override
    public String toString() {
        return "DeviceLinkState{" + connectionId + ", " + interfaceType + "(" + netName.interfaceName + "), port=" + port + "}";
    }
}
