package app.channel;

import java.util.function.BiFunction;

import app.mde.device.ConnectionType;
import app.mde.device.DeviceLinkState;

/**
 * Where and how to reach a peer: its addresses and port plus the per-transport options and retry
 * counters the connection steps update.
 */
public final class TcpEndpoint {
    /** A host (address or interface name) with an optional scope. */
    public static final class HostSpec {
        public final String host;
        public final String name;
        public int port;
        /** The interface an IPv6 link-local host is reached on (its zone). */
        public String scopeId = "";

        public HostSpec(String host) {
            this.host = host;
            this.name = host;
        }

        /** Set (an empty host means no particular one). */
        public boolean isValid() {
            return this.host != null;
        }
    }

    public final int port;
    public String address;
    public final String bleAddress;
    public String peerId;
    public String name;
    public String tag;
    public HostSpec spec;
    public HostSpec iface;
    public int mode;
    public Object options;
    /** Matches a connected device's address to detail (the identity resolver), set with detail. */
    public BiFunction mapper;
    public app.mde.device.DeviceDetail detail;
    public int preferredChunkSize;
    public int psm;
    public int mtu = 23;
    public boolean pending;
    public int retryCount;
    public boolean lanEnabled;
    public boolean windowEnabled;
    public int windowSize;
    public ConnectionType connectionType;
    public boolean awareEnabled;
    public Object awareId;
    public DeviceLinkState lanInfo = DeviceLinkState.EMPTY;
    public boolean directEnabled = true;
    public int directAttempts;
    public boolean bleEnabled = true;
    public int bleAttempts;

    public TcpEndpoint(int port, String address, String bleAddress) {
        this.port = port;
        this.address = address;
        this.bleAddress = bleAddress;
        this.peerId = address;
        this.name = address;
        this.tag = address;
        this.spec = new HostSpec(address);
        this.spec.port = port;
        this.iface = new HostSpec("");
    }

    public int getMode() {
        return mode;
    }
}
