/*
 * A protocol-buffer message describing a device: connectivity settings, a token, and byte fields
 * for an address, an id and custom data. Message fields carry presence bits and fall back to
 * default instances in their getters. Byte fields start at l_2.K. As in the other messages, g
 * dispatches on the ordinal of e, and the parser is created once under a lock.
 */
package app.device.proto;

import com.google.protobuf.m0_2;
import com.google.protobuf.r0_2;

public final class DeviceInfo
        extends com.google.protobuf.F_2 {

    public static final int CONNECTIVITY_FIELD_NUMBER = 4;
    public static final int DEVICE_ID_FIELD_NUMBER = 3;
    public static final int ENCRYPTED_CUSTOM_DATA_FIELD_NUMBER = 6;
    public static final int ENCRYPTED_P2P_ADDRESS_FIELD_NUMBER = 2;
    private static volatile m0_2 PARSER;
    public static final int TOKEN_FIELD_NUMBER = 5;
    private static final DeviceInfo DEFAULT_INSTANCE = new DeviceInfo();
    /**
     * Presence bits: value 1 marks connectivity_ as set and value 2 marks token_.
     */
    private int bitField0_;
    private P2pNetworkConfig connectivity_;
    private PropertyToken token_;
    private com.google.protobuf.l_2 encryptedP2PAddress_;
    private com.google.protobuf.l_2 deviceId_;
    private com.google.protobuf.l_2 encryptedCustomData_;

    /**
     * All three byte fields share one starting value, so a fresh instance never holds null in
     * them.
     */
    public DeviceInfo() {
        com.google.protobuf.k_2 byteString = com.google.protobuf.l_2.K;
        this.encryptedP2PAddress_ = byteString;
        this.deviceId_ = byteString;
        this.encryptedCustomData_ = byteString;
    }

    static {
        com.google.protobuf.F_2.p(DeviceInfo.class, DEFAULT_INSTANCE);
    }

    public static DeviceInfoBuilder newBuilder() {
        return (DeviceInfoBuilder) DEFAULT_INSTANCE.f();
    }

    public static void setConnectivity(DeviceInfo deviceInfo, P2pNetworkConfig p2pNetworkConfig) {
        deviceInfo.getClass();
        deviceInfo.connectivity_ = p2pNetworkConfig;
        deviceInfo.bitField0_ |= 1;
    }

    public static void setDeviceId(DeviceInfo deviceInfo, com.google.protobuf.k_2 byteString) {
        deviceInfo.getClass();
        // Unlike the other byte setters, this one also rejects a null value with a
        // NullPointerException before storing it.
        byteString.getClass();
        deviceInfo.deviceId_ = byteString;
    }

    public static void setEncryptedCustomData(DeviceInfo deviceInfo, com.google.protobuf.k_2 byteString) {
        deviceInfo.getClass();
        deviceInfo.encryptedCustomData_ = byteString;
    }

    public static void setEncryptedP2PAddress(DeviceInfo deviceInfo, com.google.protobuf.k_2 byteString) {
        deviceInfo.getClass();
        deviceInfo.encryptedP2PAddress_ = byteString;
    }

    public static void setToken(DeviceInfo deviceInfo, PropertyToken propertyToken) {
        deviceInfo.getClass();
        deviceInfo.token_ = propertyToken;
        deviceInfo.bitField0_ |= 2;
    }

    public static DeviceInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public final com.google.protobuf.l_2 getEncryptedP2PAddress() {
        return this.encryptedP2PAddress_;
    }

    public final PropertyToken getToken() {
        PropertyToken propertyToken = this.token_;
        // Returns the default PropertyToken when none has been set.
        return propertyToken == null ? PropertyToken.getDefaultInstance() : propertyToken;
    }

    @Override
    public final Object g(com.google.protobuf.E e, com.google.protobuf.F_2 arg) {
        // Same mapping as the other messages: 0 gives byte 1, 2 the field-name info, 3 a new
        // instance, 4 a builder, 5 the default instance, 6 the parser, and anything else throws.
        switch (e.ordinal()) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                return new r0_2(DEFAULT_INSTANCE, "", new Object[]{"bitField0_", "", "deviceId_", "connectivity_", "token_", "encryptedCustomData_"});
            case 3:
                return new DeviceInfo();
            case 4:
                return new DeviceInfoBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                // The volatile field plus a second check under the class lock keeps a single
                // shared parser.
                m0_2 parser = PARSER;
                if (parser == null) {
                    synchronized (DeviceInfo.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new com.google.protobuf.D_2();
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            default:
                throw new UnsupportedOperationException();
        }
    }

    public final P2pNetworkConfig getConnectivity() {
        P2pNetworkConfig p2pNetworkConfig = this.connectivity_;
        // Returns the default P2pNetworkConfig when connectivity_ is unset.
        return p2pNetworkConfig == null ? P2pNetworkConfig.getDefaultInstance() : p2pNetworkConfig;
    }

    public final com.google.protobuf.l_2 getEncryptedCustomData() {
        return this.encryptedCustomData_;
    }
}
