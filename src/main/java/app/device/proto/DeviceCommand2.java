/*
 * Holds one device command as nine fields, four ints and five l_2 values, numbered 1 to 9 by the
 * *_FIELD_NUMBER constants. A shared default instance is created at class load, and newBuilder and
 * g hand out builders, fresh instances and a lazily created D_2 around it. The static setters
 * write straight into a given instance, and the getters return the stored values, which start at
 * l_2.K or 0.
 */
package app.device.proto;

import com.google.protobuf.D_2;
import com.google.protobuf.E;
import com.google.protobuf.F_2;
import com.google.protobuf.k_2;
import com.google.protobuf.l_2;
import com.google.protobuf.m0_2;
import com.google.protobuf.r0_2;

public final class DeviceCommand2 extends com.google.protobuf.F_2 {
    public static final int CMD_DATA_FIELD_NUMBER = 6;
    public static final int CMD_ID_FIELD_NUMBER = 5;
    public static final int CMD_TYPE_FIELD_NUMBER = 7;
    public static final int DEVICE_CATEGORY_FIELD_NUMBER = 2;
    public static final int DEVICE_ID_FIELD_NUMBER = 1;
    public static final int DEVICE_NAME_FIELD_NUMBER = 4;
    public static final int ENCRYPTED_LAN_EXTRAS_FIELD_NUMBER = 9;
    public static final int ENCRYPTED_NETWORK_KEY_FIELD_NUMBER = 3;
    private static final DeviceCommand2 DEFAULT_INSTANCE;
    /**
     * volatile lets threads that skip the lock in g see a D_2 that another thread stored.
     */
    private static volatile m0_2 PARSER = null;
    public static final int SERVICE_TYPE_FIELD_NUMBER = 8;
    private int cmdId_;
    private int cmdType_;
    private int deviceCategory_;
    private int serviceType_;
    private l_2 cmdData_;
    private l_2 deviceId_;
    private l_2 deviceName_;
    private l_2 encryptedLanExtras_;
    private l_2 encryptedNetworkKey_;

    /**
     * Casts what f() returns for the shared default instance to ConnectInfoBuilder, the same type
     * g creates for ordinal 4.
     */
    public static ConnectInfoBuilder newBuilder() {
        return (ConnectInfoBuilder) DEFAULT_INSTANCE.f();
    }

    static {
        DeviceCommand2 defaultInstance = new DeviceCommand2();

        DEFAULT_INSTANCE = defaultInstance;
        F_2.p(DeviceCommand2.class, defaultInstance);
    }

    public DeviceCommand2() {
        // All five byte fields start at the same l_2.K value, and the int fields keep Java's
        // default of 0.
        k_2 emptyByteString = l_2.K;

        this.deviceId_ = emptyByteString;
        this.encryptedNetworkKey_ = emptyByteString;
        this.deviceName_ = emptyByteString;
        this.cmdData_ = emptyByteString;
        this.encryptedLanExtras_ = emptyByteString;
    }

    public static DeviceCommand2 getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public final l_2 getDeviceId() {
        return this.deviceId_;
    }

    public final int getDeviceCategory() {
        return this.deviceCategory_;
    }

    public final l_2 getEncryptedNetworkKey() {
        return this.encryptedNetworkKey_;
    }

    public final l_2 getDeviceName() {
        return this.deviceName_;
    }

    public final int getCmdId() {
        return this.cmdId_;
    }

    public final l_2 getCmdData() {
        return this.cmdData_;
    }

    public final int getCmdType() {
        return this.cmdType_;
    }

    public final l_2 getEncryptedLanExtras() {
        return this.encryptedLanExtras_;
    }

    /**
     * getClass throws NullPointerException on a null object before the field is written.
     */
    public static void setCmdData(DeviceCommand2 object, k_2 byteString) {
        object.getClass();
        object.cmdData_ = byteString;
    }

    public static void setCmdId(DeviceCommand2 object, int value) {
        object.cmdId_ = value;
    }

    public static void setCmdType(DeviceCommand2 object, int value) {
        object.cmdType_ = value;
    }

    public static void setDeviceCategory(DeviceCommand2 object, int value) {
        object.deviceCategory_ = value;
    }

    /**
     * Checks both arguments, so a null object or a null byteString throws before deviceId_
     * changes.
     */
    public static void setDeviceId(DeviceCommand2 object, k_2 byteString) {
        object.getClass();
        byteString.getClass();
        object.deviceId_ = byteString;
    }

    public static void setDeviceName(DeviceCommand2 object, k_2 byteString) {
        object.getClass();
        object.deviceName_ = byteString;
    }

    public static void setEncryptedLanExtras(DeviceCommand2 object, k_2 byteString) {
        object.getClass();
        byteString.getClass();
        object.encryptedLanExtras_ = byteString;
    }

    public static void setEncryptedNetworkKey(DeviceCommand2 object, k_2 byteString) {
        object.getClass();
        object.encryptedNetworkKey_ = byteString;
    }

    public static void setServiceType(DeviceCommand2 object, int value) {
        object.serviceType_ = value;
    }

    /**
     * Ordinal 5 gives the shared default, 3 a new instance and 4 a builder over the default.
     * Ordinal 2 gives an r0_2 built from the field names, 6 the shared D_2, 0 the Byte 1 and 1
     * null. Any other ordinal throws UnsupportedOperationException.
     */
    @Override
    public final Object g(E method, F_2 argument) {
        // Dispatch on the ordinal of the requested runtime operation.
        switch (method.ordinal()) {
            case 5:
                return DEFAULT_INSTANCE;
            case 3:
                return new DeviceCommand2();
            case 4:
                return new ConnectInfoBuilder(DEFAULT_INSTANCE);
            case 2:
                // The names appear in ascending field-number order, from deviceId_ (1) through
                // encryptedLanExtras_ (9).
                return new r0_2(DEFAULT_INSTANCE, "", new Object[]{"deviceId_", "deviceCategory_", "encryptedNetworkKey_", "deviceName_", "cmdId_", "cmdData_", "cmdType_", "serviceType_", "encryptedLanExtras_"});
            case 6:
                // Double-checked locking: the re-check under the class lock keeps two first
                // callers from each creating and storing their own D_2.
                m0_2 parser = PARSER;
                if (parser == null) {
                    synchronized (DeviceCommand2.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new D_2();
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            case 0:
                return Byte.valueOf((byte) 1);
            case 1:
                return null;
        }
        throw new UnsupportedOperationException();
    }
}
