/*
 * Carries a discovery record: an IP address and a discovery name as byte fields, plus an int
 * network interface type. Static setters take the target message first. The interface type can
 * only be set to the fixed value 4, and only the discovery name has a getter. parseFrom and
 * newBuilder start from the shared default instance built at class load. g answers the library's
 * instance, builder, layout and parser requests.
 */
package app.device.proto;

import com.google.protobuf.m0_2;
import com.google.protobuf.r0_2;

public final class DiscoveryInfo extends com.google.protobuf.F_2 {
    public static final int DISCOVERY_NAME_FIELD_NUMBER = 3;
    private static final DiscoveryInfo DEFAULT_INSTANCE;
    public static final int IP_ADDRESS_FIELD_NUMBER = 1;
    public static final int NETWORK_INTERFACE_TYPE_FIELD_NUMBER = 2;
    private static volatile m0_2 PARSER;
    private com.google.protobuf.l_2 discoveryName_;
    private com.google.protobuf.l_2 ipAddress_;
    private int networkInterfaceType_;

    static {
        DiscoveryInfo discoveryInfo = new DiscoveryInfo();
        DEFAULT_INSTANCE = discoveryInfo;
        com.google.protobuf.F_2.p(DiscoveryInfo.class, discoveryInfo);
    }

    public DiscoveryInfo() {
        // Both byte fields get l_2.K here, so a fresh instance, including the default one, holds
        // no null in them.
        com.google.protobuf.k_2 empty = com.google.protobuf.l_2.K;
        this.ipAddress_ = empty;
        this.discoveryName_ = empty;
    }

    public static DiscoveryInfoBuilder newBuilder() {
        return (DiscoveryInfoBuilder) DEFAULT_INSTANCE.f();
    }

    public static DiscoveryInfo parseFrom(byte[] bytes) {
        return (DiscoveryInfo) com.google.protobuf.F_2.o(DEFAULT_INSTANCE, bytes);
    }

    public static void setDiscoveryName(DiscoveryInfo thisObj, com.google.protobuf.k_2 value) {
        thisObj.discoveryName_ = value;
    }

    public static void setIpAddress(DiscoveryInfo thisObj, com.google.protobuf.k_2 value) {
        thisObj.ipAddress_ = value;
    }

    /**
     * Takes no value and always stores 4, overwriting whatever interface type was there.
     */
    public static void setNetworkInterfaceTypeDefault(DiscoveryInfo thisObj) {
        thisObj.networkInterfaceType_ = 4;
    }

    public final com.google.protobuf.l_2 getDiscoveryName() {
        return this.discoveryName_;
    }

    // Dispatches the generated-message operations by the ordinal of the requested method.
    @Override
    public final Object g(com.google.protobuf.E method, com.google.protobuf.F_2 argument) {
        m0_2 createdParser;
        switch (method.ordinal()) {
            case 3:
                return new DiscoveryInfo();
            case 4:
                return new DiscoveryInfoBuilder(DEFAULT_INSTANCE);
            case 2:
                // Names follow field numbers: ipAddress_ 1, networkInterfaceType_ 2,
                // discoveryName_ 3. Unlike DeviceCommand, the list has no bitField0_ entry.
                return new r0_2(DEFAULT_INSTANCE, "", new Object[]{"ipAddress_", "networkInterfaceType_", "discoveryName_"});
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                // Double-checked creation: the volatile PARSER is checked again under the class
                // lock, so concurrent first calls store a single D_2.
                m0_2 parser = PARSER;
                if (parser == null) {
                    synchronized (DiscoveryInfo.class) {
                        createdParser = PARSER;
                        if (createdParser == null) {
                            createdParser = new com.google.protobuf.D_2();
                            PARSER = createdParser;
                        }
                    }
                    // Returns the parser seen under the lock, which may be one another thread
                    // stored first.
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
}
