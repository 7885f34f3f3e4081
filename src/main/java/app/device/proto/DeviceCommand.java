/*
 * Holds one device command as a message of plain fields. Four ints give service type, device
 * category, command id and command type. Byte fields carry command data, network key, device name,
 * peer address and verification id, and lanExtras nests a NetworkAddress. Callers fill an instance
 * through static setters that take the target message first, and read it back through final
 * getters. parseFrom and newBuilder start from the shared default instance built at class load. g
 * answers the library's requests for instances, builders, field layout and a lazily created
 * parser. Only lanExtras records presence, in bit 0 of bitField0_.
 */
package app.device.proto;

import com.google.protobuf.m0_2;
import com.google.protobuf.r0_2;

public final class DeviceCommand extends com.google.protobuf.F_2 {
    public static final int CMD_DATA_FIELD_NUMBER = 5;
    public static final int CMD_ID_FIELD_NUMBER = 3;
    public static final int CMD_TYPE_FIELD_NUMBER = 4;
    public static final int DEVICE_CATEGORY_FIELD_NUMBER = 2;
    /**
     * Shared empty instance built once in the static block; newBuilder, parseFrom and g all start
     * from it, so changing it through the static setters would change what those methods start
     * from.
     */
    private static final DeviceCommand DEFAULT_INSTANCE;
    public static final int DEVICE_NAME_FIELD_NUMBER = 7;
    public static final int LAN_EXTRAS_FIELD_NUMBER = 10;
    public static final int NETWORK_KEY_FIELD_NUMBER = 6;
    public static final int P2P_ADDRESS_FIELD_NUMBER = 8;
    /**
     * Stays null until g is first asked for ordinal 6 and is then cached; volatile, so the
     * unlocked read in g sees a fully published parser.
     */
    private static volatile m0_2 PARSER = null;
    public static final int SERVICE_TYPE_FIELD_NUMBER = 1;
    public static final int VERIFICATION_ID_FIELD_NUMBER = 9;
    /**
     * Presence bits: only bit 0 is used, set by setLanExtras; the int and byte fields carry no
     * presence bit.
     */
    private int bitField0_;
    private int cmdId_;
    private int cmdType_;
    private int deviceCategory_;
    private NetworkAddress lanExtras_;
    private int serviceType_;
    /**
     * Byte fields start as l_2.K, so their getters return that value rather than null until a
     * setter stores something else.
     */
    private com.google.protobuf.l_2 verificationId_ = com.google.protobuf.l_2.K;
    private com.google.protobuf.l_2 cmdData_ = com.google.protobuf.l_2.K;
    private com.google.protobuf.l_2 networkKey_ = com.google.protobuf.l_2.K;
    private com.google.protobuf.l_2 deviceName_ = com.google.protobuf.l_2.K;
    private com.google.protobuf.l_2 p2PAddress_ = com.google.protobuf.l_2.K;

    static {
        // Runs at class load, before any static method here can run, and registers the default
        // instance with F_2.p under this class.
        DeviceCommand deviceCommand = new DeviceCommand();
        DEFAULT_INSTANCE = deviceCommand;
        com.google.protobuf.F_2.p(DeviceCommand.class, deviceCommand);
    }

    public DeviceCommand() {
    }

    /**
     * Setters are static and take the message to change first; they write the field directly and
     * store the reference as passed.
     */
    public static void setServiceType(DeviceCommand thisObj, int value) {
        thisObj.serviceType_ = value;
    }

    public static void setVerificationId(DeviceCommand thisObj, com.google.protobuf.k_2 value) {
        thisObj.verificationId_ = value;
    }

    /**
     * Casts what f returns on the default instance to DeviceCommandBuilder, the type g creates for
     * ordinal 4.
     */
    public static DeviceCommandBuilder newBuilder() {
        return (DeviceCommandBuilder) DEFAULT_INSTANCE.f();
    }

    /**
     * Decodes the bytes through F_2.o with the default instance as the template.
     */
    public static DeviceCommand parseFrom(byte[] bytes) {
        return (DeviceCommand) com.google.protobuf.F_2.o(DEFAULT_INSTANCE, bytes);
    }

    public static void setCmdData(DeviceCommand thisObj, com.google.protobuf.k_2 value) {
        thisObj.cmdData_ = value;
    }

    public static void setCmdId(DeviceCommand thisObj, int value) {
        thisObj.cmdId_ = value;
    }

    public static void setCmdType(DeviceCommand thisObj, int value) {
        thisObj.cmdType_ = value;
    }

    public static void setDeviceCategory(DeviceCommand thisObj, int value) {
        thisObj.deviceCategory_ = value;
    }

    public static void setDeviceName(DeviceCommand thisObj, com.google.protobuf.k_2 value) {
        thisObj.deviceName_ = value;
    }

    public static void setLanExtras(DeviceCommand thisObj, NetworkAddress value) {
        // getClass() throws NullPointerException for a null value before anything is stored, so
        // this setter never leaves lanExtras_ null.
        value.getClass();
        thisObj.lanExtras_ = value;
        // Marks lanExtras as set; the other setters change no bits.
        thisObj.bitField0_ |= 1;
    }

    public static void setNetworkKey(DeviceCommand thisObj, com.google.protobuf.k_2 value) {
        thisObj.networkKey_ = value;
    }

    public static void setP2pAddress(DeviceCommand thisObj, com.google.protobuf.k_2 value) {
        thisObj.p2PAddress_ = value;
    }

    public final com.google.protobuf.l_2 getCmdData() {
        return this.cmdData_;
    }

    public final int getCmdId() {
        return this.cmdId_;
    }

    public final int getCmdType() {
        return this.cmdType_;
    }

    public final int getDeviceCategory() {
        return this.deviceCategory_;
    }

    public final com.google.protobuf.l_2 getDeviceName() {
        return this.deviceName_;
    }

    public final NetworkAddress getLanExtras() {
        // While lanExtras_ is null, returns NetworkAddress's default instance, so callers get an
        // empty address instead of null.
        NetworkAddress networkAddress = this.lanExtras_;
        return networkAddress == null ? NetworkAddress.getDefaultInstance() : networkAddress;
    }

    public final com.google.protobuf.l_2 getNetworkKey() {
        return this.networkKey_;
    }

    public final com.google.protobuf.l_2 getP2pAddress() {
        return this.p2PAddress_;
    }

    public final com.google.protobuf.l_2 getVerificationId() {
        return this.verificationId_;
    }

    // Dispatches the generated-message operations by the ordinal of the requested method.
    @Override
    public final Object g(com.google.protobuf.E method, com.google.protobuf.F_2 argument) {
        m0_2 createdParser;
        // Ordinal 3 gives a new empty message, 4 a builder on the default, 2 the field layout, 5
        // the default instance and 6 the parser. Ordinal 0 gives the byte 1, 1 gives null, and any
        // other ordinal throws UnsupportedOperationException.
        switch (method.ordinal()) {
            case 3:
                return new DeviceCommand();
            case 4:
                return new DeviceCommandBuilder(DEFAULT_INSTANCE);
            case 2:
                // After bitField0_, names run in field-number order, from serviceType_ for 1 to
                // lanExtras_ for 10, matching the constants above.
                return new r0_2(DEFAULT_INSTANCE, "", new Object[]{"bitField0_", "serviceType_", "deviceCategory_", "cmdId_", "cmdType_", "cmdData_", "networkKey_", "deviceName_", "p2PAddress_", "verificationId_", "lanExtras_"});
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                // PARSER is read once without a lock. Only if it is null does the thread lock the
                // class and check again, so concurrent first calls store one D_2 and return it.
                m0_2 parser = PARSER;
                if (parser == null) {
                    synchronized (DeviceCommand.class) {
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
}
