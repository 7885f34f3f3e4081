/*
 * Holds a device id in deviceId_ plus at most one of three device records in the shared slot
 * value_. valueCase_ holds the field number of the record that is set, or 0 when none is. The
 * static setters write straight into a given message. Each has/get pair reads valueCase_ before
 * casting value_, so a getter never casts the wrong record. g answers message-machinery requests
 * by E ordinal.
 */
package app.device.proto;

import com.google.protobuf.m0_2;
import com.google.protobuf.r0_2;

/**
 * The identify part of a request or response: the sender's device id and one of a shared-key
 * device (PairingDetails), a buddy device (AuthCertificate) or an unknown device (KeyExchange).
 */
public final class DeviceInfo3 extends com.google.protobuf.F_2 {
    public static final int DEVICE_ID_FIELD_NUMBER = 1;
    public static final int SHARED_KEY_DEVICE_FIELD_NUMBER = 2;
    public static final int BUDDY_DEVICE_FIELD_NUMBER = 3;
    public static final int UNKNOWN_DEVICE_FIELD_NUMBER = 4;
    private static volatile m0_2 PARSER;
    private static final DeviceInfo3 DEFAULT_INSTANCE = new DeviceInfo3();

    /**
     * Starts at l_2.K, so getDeviceId on a message whose id was never set returns that value, not
     * null.
     */
    private com.google.protobuf.l_2 deviceId_ = com.google.protobuf.l_2.K;
    /**
     * value_ and valueCase_ form one slot, so writing any record replaces the previous one. For
     * example, setBuddyDevice after setSharedKeyDevice leaves valueCase_ at 3, and
     * getSharedKeyDevice then returns the default.
     */
    private Object value_;
    private int valueCase_ = 0;

    static {
        com.google.protobuf.F_2.p(DeviceInfo3.class, DEFAULT_INSTANCE);
    }

    public static DeviceInfo3 getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static DeviceInfoBuilder newBuilder() {
        return (DeviceInfoBuilder) DEFAULT_INSTANCE.f();
    }

    public static void setDeviceId(DeviceInfo3 message, com.google.protobuf.ByteString value) {
        // The cast throws ClassCastException for a ByteString that is not an l_2. A null value
        // passes the cast and is stored as is.
        message.deviceId_ = (com.google.protobuf.l_2) value;
    }

    public static void setSharedKeyDevice(DeviceInfo3 message, PairingDetails value) {
        message.value_ = value;
        message.valueCase_ = SHARED_KEY_DEVICE_FIELD_NUMBER;
    }

    public static void setBuddyDevice(DeviceInfo3 message, AuthCertificate value) {
        message.value_ = value;
        message.valueCase_ = BUDDY_DEVICE_FIELD_NUMBER;
    }

    public static void setUnknownDevice(DeviceInfo3 message, KeyExchange value) {
        message.value_ = value;
        message.valueCase_ = UNKNOWN_DEVICE_FIELD_NUMBER;
    }

    public final com.google.protobuf.l_2 getDeviceId() {
        return this.deviceId_;
    }

    /** The field number of the device that is set, or 0. */
    public final int getValueCase() {
        return this.valueCase_;
    }

    public final boolean hasSharedKeyDevice() {
        return this.valueCase_ == SHARED_KEY_DEVICE_FIELD_NUMBER;
    }

    public final boolean hasBuddyDevice() {
        return this.valueCase_ == BUDDY_DEVICE_FIELD_NUMBER;
    }

    public final boolean hasUnknownDevice() {
        return this.valueCase_ == UNKNOWN_DEVICE_FIELD_NUMBER;
    }

    public final PairingDetails getSharedKeyDevice() {
        // Gives the default PairingDetails when another record or none is set, so only
        // hasSharedKeyDevice tells an empty record from a missing one.
        return hasSharedKeyDevice() ? (PairingDetails) this.value_ : PairingDetails.getDefaultInstance();
    }

    public final AuthCertificate getBuddyDevice() {
        return hasBuddyDevice() ? (AuthCertificate) this.value_ : AuthCertificate.getDefaultInstance();
    }

    public final KeyExchange getUnknownDevice() {
        return hasUnknownDevice() ? (KeyExchange) this.value_ : KeyExchange.getDefaultInstance();
    }

    @Override
    public final Object g(com.google.protobuf.E method, com.google.protobuf.F_2 argument) {
        switch (method.ordinal()) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                // Lists the slot pair first, then deviceId_, then the three record classes in
                // field-number order 2, 3 and 4.
                return new r0_2(DEFAULT_INSTANCE, "", new Object[]{"value_", "valueCase_", "deviceId_",
                        PairingDetails.class, AuthCertificate.class, KeyExchange.class});
            case 3:
                return new DeviceInfo3();
            case 4:
                return new DeviceInfoBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            // Ordinal 6 and any higher one land here and get the parser, which is created once
            // under the class lock.
            default:
                m0_2 parser = PARSER;
                if (parser == null) {
                    synchronized (DeviceInfo3.class) {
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
