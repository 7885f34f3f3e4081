/*
 * Holds a shared-key device's identify record: four int fields (category, command id, command
 * type, service type) and five byte fields. The ints start at 0 and the byte fields at l_2.K, so
 * every getter on a fresh or default message returns a non-null value.
 * DeviceInfo3.setSharedKeyDevice stores the message in its device slot. The static setters write
 * fields directly with no checks, and g answers message-machinery requests by E ordinal.
 */
package app.device.proto;

import com.google.protobuf.m0_2;
import com.google.protobuf.r0_2;

/**
 * A shared-key device's identify data: the command it asks for, its category, name and service
 * type, and its encrypted network key and LAN extras.
 */
public final class PairingDetails extends com.google.protobuf.F_2 {
    public static final int DEVICE_CATEGORY_FIELD_NUMBER = 1;
    public static final int INIT_VECTOR_FIELD_NUMBER = 2;
    public static final int CMD_ID_FIELD_NUMBER = 3;
    public static final int CMD_DATA_FIELD_NUMBER = 4;
    public static final int CMD_TYPE_FIELD_NUMBER = 5;
    public static final int DEVICE_NAME_FIELD_NUMBER = 6;
    public static final int SERVICE_TYPE_FIELD_NUMBER = 7;
    public static final int ENCRYPTED_NETWORK_KEY_FIELD_NUMBER = 8;
    public static final int ENCRYPTED_LAN_EXTRAS_FIELD_NUMBER = 9;
    private static volatile m0_2 PARSER;
    private static final PairingDetails DEFAULT_INSTANCE = new PairingDetails();

    /**
     * The fields are declared in field-number order 1 to 9, and the name list in g repeats that
     * order.
     */
    private int deviceCategory_;
    private com.google.protobuf.l_2 initVector_ = com.google.protobuf.l_2.K;
    private int cmdId_;
    private com.google.protobuf.l_2 cmdData_ = com.google.protobuf.l_2.K;
    private int cmdType_;
    private com.google.protobuf.l_2 deviceName_ = com.google.protobuf.l_2.K;
    private int serviceType_;
    private com.google.protobuf.l_2 encryptedNetworkKey_ = com.google.protobuf.l_2.K;
    private com.google.protobuf.l_2 encryptedLanExtras_ = com.google.protobuf.l_2.K;

    static {
        com.google.protobuf.F_2.p(PairingDetails.class, DEFAULT_INSTANCE);
    }

    public static PairingDetails getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static PairingDetailsBuilder newBuilder() {
        return (PairingDetailsBuilder) DEFAULT_INSTANCE.f();
    }

    public static void setDeviceCategory(PairingDetails message, int value) {
        // The int setters accept any value, including negative ones; nothing compares it with a
        // known category, command or service set.
        message.deviceCategory_ = value;
    }

    public static void setInitVector(PairingDetails message, com.google.protobuf.ByteString value) {
        // Each byte setter casts to l_2. A ByteString of another type throws ClassCastException,
        // while null is stored and later returned by the matching getter.
        message.initVector_ = (com.google.protobuf.l_2) value;
    }

    public static void setCmdId(PairingDetails message, int value) {
        message.cmdId_ = value;
    }

    public static void setCmdData(PairingDetails message, com.google.protobuf.ByteString value) {
        message.cmdData_ = (com.google.protobuf.l_2) value;
    }

    public static void setCmdType(PairingDetails message, int value) {
        message.cmdType_ = value;
    }

    public static void setDeviceName(PairingDetails message, com.google.protobuf.ByteString value) {
        // The name is kept as bytes, not a String, so reading it as text requires the caller to
        // choose an encoding.
        message.deviceName_ = (com.google.protobuf.l_2) value;
    }

    public static void setServiceType(PairingDetails message, int value) {
        message.serviceType_ = value;
    }

    public static void setEncryptedNetworkKey(PairingDetails message, com.google.protobuf.ByteString value) {
        // The key arrives already encrypted; this class neither encrypts nor decrypts it, and the
        // LAN extras setter below behaves the same way.
        message.encryptedNetworkKey_ = (com.google.protobuf.l_2) value;
    }

    public static void setEncryptedLanExtras(PairingDetails message, com.google.protobuf.ByteString value) {
        message.encryptedLanExtras_ = (com.google.protobuf.l_2) value;
    }

    public final int getDeviceCategory() {
        return this.deviceCategory_;
    }

    public final com.google.protobuf.l_2 getInitVector() {
        return this.initVector_;
    }

    public final int getCmdId() {
        return this.cmdId_;
    }

    public final com.google.protobuf.l_2 getCmdData() {
        return this.cmdData_;
    }

    public final int getCmdType() {
        return this.cmdType_;
    }

    public final com.google.protobuf.l_2 getDeviceName() {
        return this.deviceName_;
    }

    public final int getServiceType() {
        return this.serviceType_;
    }

    public final com.google.protobuf.l_2 getEncryptedNetworkKey() {
        return this.encryptedNetworkKey_;
    }

    public final com.google.protobuf.l_2 getEncryptedLanExtras() {
        return this.encryptedLanExtras_;
    }

    @Override
    public final Object g(com.google.protobuf.E method, com.google.protobuf.F_2 argument) {
        switch (method.ordinal()) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                // Lists nine names in field-number order, from deviceCategory_ (field 1) to
                // encryptedLanExtras_ (field 9). No classes follow, since no field holds a
                // message.
                return new r0_2(DEFAULT_INSTANCE, "", new Object[]{"deviceCategory_", "initVector_", "cmdId_", "cmdData_",
                        "cmdType_", "deviceName_", "serviceType_", "encryptedNetworkKey_", "encryptedLanExtras_"});
            case 3:
                return new PairingDetails();
            case 4:
                return new PairingDetailsBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            // Ordinal 6 and any higher ordinal reach this branch and get the single lazily made
            // parser.
            default:
                m0_2 parser = PARSER;
                if (parser == null) {
                    synchronized (PairingDetails.class) {
                        // Re-reading inside the lock lets a thread that waited see the D_2 that
                        // another thread has just published, instead of making a second one.
                        parser = PARSER;
                        if (parser == null) {
                            parser = new com.google.protobuf.D_2();
                            PARSER = parser;
                        }
                    }
                }
                return parser;
        }
    }
}
