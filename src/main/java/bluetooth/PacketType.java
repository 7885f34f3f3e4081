package bluetooth;

/**
 * Kinds of BLE advertising packets, received and sent. The constants are DiscoverySessionManager
 * instances, so a packet's platform and type name the same value. ordinal() follows the
 * declaration order below, which the scan and identity handlers rely on.
 *
 * <p>infoBits are the bits of the packet-info byte that mark the kind (0x01 request, 0x02
 * command, 0x10 simple); flags are advertising flags: 1 connectable, 2 scannable, 4 extended,
 * 8 service data instead of manufacturer data.</p>
 */
public class PacketType {
    public static final DiscoverySessionManager UNKNOWN = new DiscoverySessionManager("UNKNOWN", 0, 0, 0);
    public static final DiscoverySessionManager REQUEST_0x01 = new DiscoverySessionManager("REQUEST_0x01", 1, 0x01, 0);
    public static final DiscoverySessionManager SIMPLE_REQUEST_0x01 = new DiscoverySessionManager("SIMPLE_REQUEST_0x01", 2, 0x11, 0);
    /** The full response (name, status, device type); passes the scan filter with control flag 0x400 as the simple one does. */
    public static final DiscoverySessionManager LEGACY_RESPONSE_0x13 = new DiscoverySessionManager("LEGACY_RESPONSE_0x13", 3, 0, 2);
    public static final DiscoverySessionManager SIMPLE_RESPONSE_0x01 = new DiscoverySessionManager("SIMPLE_RESPONSE_0x01", 4, 0x10, 0);
    /** A name and signal strength only. */
    public static final DiscoverySessionManager GATT_PRESENCE = new DiscoverySessionManager("GATT_PRESENCE", 5, 0, 1);
    /** 6 and 7 carry identity entries (responseData) for a record already seen. */
    public static final DiscoverySessionManager SIMPLE_IDENTITY_0x13 = new DiscoverySessionManager("SIMPLE_IDENTITY_0x13", 6, 0x10, 0);
    public static final DiscoverySessionManager RESPONSE_0x13 = new DiscoverySessionManager("RESPONSE_0x13", 7, 0, 2);
    public static final DiscoverySessionManager COMMAND = new DiscoverySessionManager("COMMAND", 8, 0x02, 0);
    public static final DiscoverySessionManager SIMPLE_COMMAND_0x01 = new DiscoverySessionManager("SIMPLE_COMMAND_0x01", 9, 0x12, 0);
    /** Identity entries, name and the whole record in one advert. */
    public static final DiscoverySessionManager EXT_RESPONSE = new DiscoverySessionManager("EXT_RESPONSE", 10, 0, 4);
    public static final DiscoverySessionManager EXT_COMMAND = new DiscoverySessionManager("EXT_COMMAND", 11, 0x02, 4);

    /** Names the packet code uses for the same kinds. */
    public static final DiscoverySessionManager REQUEST = REQUEST_0x01;
    /** Also IdentityResponder's legacy response, which PacketBuilder writes in the LEGACY_RESPONSE_0x13 layout. */
    public static final DiscoverySessionManager RESPONSE = RESPONSE_0x13;
    public static final DiscoverySessionManager IDENTITY = SIMPLE_IDENTITY_0x13;
    public static final DiscoverySessionManager SIMPLE = SIMPLE_RESPONSE_0x01;
    public static final DiscoverySessionManager V = SIMPLE_COMMAND_0x01;
    /** PacketFactory's short ("simple") command advert, sent for ECDH-agreed commands and 0x06. */
    public static final DiscoverySessionManager DATA = SIMPLE_COMMAND_0x01;

    public final String name;
    public final int ordinal;
    public final int infoBits;
    public final int flags;

    protected PacketType(String name, int ordinal, int infoBits, int flags) {
        this.name = name;
        this.ordinal = ordinal;
        this.infoBits = infoBits;
        this.flags = flags;
    }

    public final int ordinal() {
        return ordinal;
    }

    /** True when the packet-info byte carries this kind's bits. */
    public final boolean matches(byte packetInfo) {
        return infoBits != 0 && (packetInfo & infoBits) == infoBits;
    }

    @Override
    public String toString() {
        return name;
    }
}
