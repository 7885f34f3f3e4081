/*
 * Wraps a single-choice match filter. matchFilter_ holds the chosen value, and matchFilterCase_
 * holds the field number of that choice, with 0 meaning none. setDeviceInfo stores a DeviceInfo2
 * under case 1, and getDeviceInfo reads it back or falls back to DeviceInfo2's default instance.
 * parseFrom, the default instance and g follow the same pattern as the other messages in this
 * package.
 */
package app.device.proto;

import com.google.protobuf.D_2;
import com.google.protobuf.E;
import com.google.protobuf.F_2;
import com.google.protobuf.m0_2;
import com.google.protobuf.r0_2;

public final class DiscoveryFilter extends com.google.protobuf.F_2 {
    public static final int DEVICE_INFO_FIELD_NUMBER = 1;
    private static final DiscoveryFilter DEFAULT_INSTANCE;
    private static volatile m0_2 PARSER = null;
    public static final int RESERVED_FIELD_NUMBER = 2;
    /**
     * getDeviceInfo casts this to DeviceInfo2 only when matchFilterCase_ is 1, which setDeviceInfo
     * sets.
     */
    private Object matchFilter_;
    private int matchFilterCase_;

    public static DiscoveryFilterBuilder newBuilder() {
        return (DiscoveryFilterBuilder) DEFAULT_INSTANCE.f();
    }

    static {
        DiscoveryFilter defaultInstance = new DiscoveryFilter();

        DEFAULT_INSTANCE = defaultInstance;
        F_2.p(DiscoveryFilter.class, defaultInstance);
    }

    public DiscoveryFilter() {
        this.matchFilterCase_ = 0;
    }

    public static DiscoveryFilter parseFrom(byte[] data) {
        return (DiscoveryFilter) F_2.o(DEFAULT_INSTANCE, data);
    }

    public final DeviceInfo2 getDeviceInfo() {
        // For example, on a fresh instance matchFilterCase_ is 0, so the caller gets
        // DeviceInfo2.getDefaultInstance() rather than null.
        if (this.matchFilterCase_ == 1) {
            return (DeviceInfo2) this.matchFilter_;
        }
        return DeviceInfo2.getDefaultInstance();
    }

    public static void setDeviceInfo(DiscoveryFilter object, DeviceInfo2 value) {
        object.getClass();
        // Overwrites both the value and the case tag, so any choice held before is replaced.
        object.matchFilter_ = value;

        object.matchFilterCase_ = 1;
    }

    @Override
    public final Object g(E method, F_2 argument) {
        // Dispatch on the ordinal of the requested runtime operation.
        switch (method.ordinal()) {
            case 5:
                return DEFAULT_INSTANCE;
            case 3:
                return new DiscoveryFilter();
            case 4:
                return new DiscoveryFilterBuilder(DEFAULT_INSTANCE);
            case 2:
                // The choice slot and its case field come first, then the classes DeviceInfo2 and
                // ReservedMessage in the order of field numbers 1 and 2.
                return new r0_2(DEFAULT_INSTANCE, "", new Object[]{"matchFilter_", "matchFilterCase_", DeviceInfo2.class, ReservedMessage.class});
            case 6:
                m0_2 parser = PARSER;
                if (parser == null) {
                    synchronized (DiscoveryFilter.class) {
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
