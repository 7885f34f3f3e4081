/*
 * Represents an address, nested inside DeviceCommand as lanExtras, made of a byte-field IP address
 * and an int network interface type. Setters are static and take the target message first, and
 * getters return the stored values. getDefaultInstance exposes the shared empty instance that
 * DeviceCommand.getLanExtras falls back to when no address was set. newBuilder, parseFrom and g
 * all start from that same instance.
 */
package app.device.proto;

import com.google.protobuf.m0_2;
import com.google.protobuf.r0_2;

public final class NetworkAddress extends com.google.protobuf.F_2 {
    public static final int IP_ADDRESS_FIELD_NUMBER = 1;
    public static final int NETWORK_INTERFACE_TYPE_FIELD_NUMBER = 2;
    private static final NetworkAddress DEFAULT_INSTANCE;
    private static volatile m0_2 PARSER;
    /**
     * Starts as l_2.K, so getIpAddress on the default instance returns that rather than null.
     */
    private com.google.protobuf.l_2 ipAddress_ = com.google.protobuf.l_2.K;
    private int networkInterfaceType_;

    static {
        NetworkAddress networkAddress = new NetworkAddress();
        DEFAULT_INSTANCE = networkAddress;
        com.google.protobuf.F_2.p(NetworkAddress.class, networkAddress);
    }

    public NetworkAddress() {
    }

    public static void setIpAddress(NetworkAddress thisObj, com.google.protobuf.k_2 value) {
        thisObj.ipAddress_ = value;
    }

    /**
     * Stores any int as given, including zero or negatives; no range is checked here.
     */
    public static void setNetworkInterfaceType(NetworkAddress thisObj, int value) {
        thisObj.networkInterfaceType_ = value;
    }

    // Dispatches the generated-message operations by the ordinal of the requested method.
    @Override
    public final Object g(com.google.protobuf.E method, com.google.protobuf.F_2 argument) {
        m0_2 createdParser;
        switch (method.ordinal()) {
            case 3:
                return new NetworkAddress();
            case 4:
                return new NetworkAddressBuilder(DEFAULT_INSTANCE);
            case 2:
                // ipAddress_ pairs with field 1 and networkInterfaceType_ with field 2, matching
                // the constants above.
                return new r0_2(DEFAULT_INSTANCE, "", new Object[]{"ipAddress_", "networkInterfaceType_"});
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                // Double-checked creation: the volatile field is read unlocked, then checked again
                // under the class lock before a D_2 is stored.
                m0_2 parser = PARSER;
                if (parser == null) {
                    synchronized (NetworkAddress.class) {
                        createdParser = PARSER;
                        if (createdParser == null) {
                            createdParser = new com.google.protobuf.D_2();
                            PARSER = createdParser;
                        }
                    }
                    return createdParser;
                }
                return parser;
            case 0:
                return (byte) 1;
            case 1:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    /**
     * Returns the shared instance itself, so setter calls on the result change what every user of
     * the default sees.
     */
    public static NetworkAddress getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public final com.google.protobuf.l_2 getIpAddress() {
        return this.ipAddress_;
    }

    public final int getNetworkInterfaceType() {
        return this.networkInterfaceType_;
    }

    public static NetworkAddressBuilder newBuilder() {
        return (NetworkAddressBuilder) DEFAULT_INSTANCE.f();
    }

    public static NetworkAddress parseFrom(byte[] bytes) {
        return (NetworkAddress) com.google.protobuf.F_2.o(DEFAULT_INSTANCE, bytes);
    }
}
