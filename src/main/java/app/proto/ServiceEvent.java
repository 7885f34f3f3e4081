/*
 * Models a service event with three fields: a service type kept as its number, a nested Device
 * holding a string id, and an int index. Instances come from parse, which hands the bytes and the
 * default instance to F_2.o; the static block passes the default instance to F_2.p when the class
 * loads, before any parse. The accessors never return null, and g answers the runtime's requests
 * by the ordinal of its E argument.
 */
package app.proto;

import app.nanoapp.ServiceType;

import com.google.protobuf.D_2;
import com.google.protobuf.E;
import com.google.protobuf.F_2;
import com.google.protobuf.m0_2;
import com.google.protobuf.r0_2;

/** A context-hub service event: which service, which device (by id) and its index. */
public final class ServiceEvent extends com.google.protobuf.F_2 {
    public static final int SERVICE_TYPE_FIELD_NUMBER = 1;
    public static final int DEVICE_FIELD_NUMBER = 2;
    public static final int INDEX_FIELD_NUMBER = 3;
    /**
     * Made once in the static block; it is what parse starts from and what g returns for ordinal
     * 5.
     */
    private static final ServiceEvent DEFAULT_INSTANCE;
    /**
     * Volatile so that the double-checked creation in g publishes a fully built parser to every
     * thread.
     */
    private static volatile m0_2 PARSER = null;
    /**
     * Kept as the raw number, so a type number unknown to ServiceType is still held rather than
     * lost.
     */
    private int serviceType_;
    private Device device_;
    private int index_;

    static {
        ServiceEvent defaultInstance = new ServiceEvent();
        DEFAULT_INSTANCE = defaultInstance;
        F_2.p(ServiceEvent.class, defaultInstance);
    }

    public static ServiceEvent parse(byte[] data) {
        return (ServiceEvent) F_2.o(DEFAULT_INSTANCE, data);
    }

    public final ServiceType serviceType() {
        // forNumber yields null for a number with no constant, e.g. a newer service, and that maps
        // to UNRECOGNIZED.
        ServiceType type = ServiceType.forNumber(this.serviceType_);
        return type == null ? ServiceType.UNRECOGNIZED : type;
    }

    public final Device device() {
        // An unset device reads as the Device default rather than null, so callers can chain
        // device().id() safely.
        return this.device_ == null ? Device.DEFAULT_INSTANCE : this.device_;
    }

    public final int index() {
        return this.index_;
    }

    @Override
    public final Object g(E method, F_2 argument) {
        // Each ordinal picks one request; any ordinal not listed falls through to the exception
        // after the switch.
        switch (method.ordinal()) {
            case 5:
                return DEFAULT_INSTANCE;
            case 3:
                return new ServiceEvent();
            case 4:
                return new app.device.proto.PlaceholderBuilder(DEFAULT_INSTANCE);
            case 2:
                // The field names are listed in the same order as their field numbers 1, 2 and 3.
                return new r0_2(DEFAULT_INSTANCE, "", new Object[]{"serviceType_", "device_", "index_"});
            case 6:
                m0_2 parser = PARSER;
                // Checks once without the lock and again under it, so at most one parser is
                // created even when threads race.
                if (parser == null) {
                    synchronized (ServiceEvent.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new D_2();
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            case 0:
                // Ordinal 0 always answers 1, and ordinal 1 always answers null.
                return Byte.valueOf((byte) 1);
            case 1:
                return null;
        }
        throw new UnsupportedOperationException();
    }

    /** The device an event names. */
    public static final class Device extends com.google.protobuf.F_2 {
        public static final int ID_FIELD_NUMBER = 1;
        static final Device DEFAULT_INSTANCE;
        private static volatile m0_2 PARSER = null;
        /**
         * Starts as an empty string, so id() never returns null.
         */
        private String id_ = "";

        static {
            Device defaultInstance = new Device();
            DEFAULT_INSTANCE = defaultInstance;
            F_2.p(Device.class, defaultInstance);
        }

        public final String id() {
            return this.id_;
        }

        @Override
        public final Object g(E method, F_2 argument) {
            // Same dispatch as the outer message's g, but over its own default instance, parser
            // and single field name.
            switch (method.ordinal()) {
                case 5:
                    return DEFAULT_INSTANCE;
                case 3:
                    return new Device();
                case 4:
                    return new app.device.proto.PlaceholderBuilder(DEFAULT_INSTANCE);
                case 2:
                    return new r0_2(DEFAULT_INSTANCE, "", new Object[]{"id_"});
                case 6:
                    m0_2 parser = PARSER;
                    if (parser == null) {
                        synchronized (Device.class) {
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
}
