/*
 * A protobuf message holding a service type, a scan mode and a list of ManufacturerData filters.
 * Enum values are stored as their numbers through a(), so setting an UNRECOGNIZED value throws.
 * Filters are appended in call order to a list that each instance creates for itself. As in
 * ManufacturerData, g answers the runtime's requests by ordinal and lazily creates one shared
 * parser, and the static block hands the default instance to F_2.p.
 */
package app.nanoapp;

import com.google.protobuf.D_2;
import com.google.protobuf.E;
import com.google.protobuf.F_2;
import com.google.protobuf.m0_2;
import com.google.protobuf.r0_2;

import java.util.ArrayList;
import java.util.List;

/** The scan command sent to the context-hub nano app; no service type set means stop. */
public final class NanoCommand extends com.google.protobuf.F_2 {
    public static final int SERVICE_TYPE_FIELD_NUMBER = 1;
    public static final int SCAN_MODE_FIELD_NUMBER = 2;
    public static final int FILTER_FIELD_NUMBER = 3;
    private static final NanoCommand DEFAULT_INSTANCE;
    private static volatile m0_2 PARSER = null;
    private int serviceType_;
    private int scanMode_;
    private List<ManufacturerData> filter_;

    static {
        NanoCommand defaultInstance = new NanoCommand();
        DEFAULT_INSTANCE = defaultInstance;
        F_2.p(NanoCommand.class, defaultInstance);
    }

    public NanoCommand() {
        // Each instance gets its own list, so filters added to one command never show up in
        // another command or in the default instance.
        this.filter_ = new ArrayList<>();
    }

    public static NanoBuilder newBuilder() {
        return (NanoBuilder) DEFAULT_INSTANCE.f();
    }

    public static void setServiceType(NanoCommand object, ServiceType value) {
        // a() throws IllegalArgumentException for UNRECOGNIZED; any other constant stores 0 or 1.
        object.serviceType_ = value.a();
    }

    /** The start command's service type, SERVICE_TYPE_NOT_SET. */
    public static void setServiceType(NanoCommand object) {
        // Stores 0, the number of SERVICE_TYPE_NOT_SET.
        setServiceType(object, ServiceType.SERVICE_TYPE_NOT_SET);
    }

    /** The start command's scan mode, CHRE_BLE_SCAN_MODE_UNSPECIFIED. */
    public static void setScanMode(NanoCommand object) {
        // Stores 0, the number of CHRE_BLE_SCAN_MODE_UNSPECIFIED.
        object.scanMode_ = ScanMode.CHRE_BLE_SCAN_MODE_UNSPECIFIED.a();
    }

    public static void addFilter(NanoCommand object, ManufacturerData value) {
        // getClass throws NullPointerException for a null filter before anything is added.
        value.getClass();
        // Duplicates are kept, so adding the same filter twice lists it twice.
        object.filter_.add(value);
    }

    @Override
    public final Object g(E method, F_2 argument) {
        switch (method.ordinal()) {
            case 5:
                return DEFAULT_INSTANCE;
            case 3:
                return new NanoCommand();
            case 4:
                return new NanoBuilder(DEFAULT_INSTANCE);
            case 2:
                // ManufacturerData.class follows the three field names; filter_ is the only field
                // whose elements are messages of that class.
                return new r0_2(DEFAULT_INSTANCE, "", new Object[]{"serviceType_", "scanMode_", "filter_", ManufacturerData.class});
            case 6:
                // The same double-checked creation as in ManufacturerData, guarded by this class's
                // own lock and PARSER.
                m0_2 parser = PARSER;
                if (parser == null) {
                    synchronized (NanoCommand.class) {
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
