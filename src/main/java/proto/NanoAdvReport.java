/*
 * Holds one BLE advertising report: address and report data as l_2 values, flags and rssi as ints.
 * parseFrom hands the bytes and the default instance to F_2.o. g answers by ordinal with what is
 * asked for: the default instance, a new message, a builder, the field layout or the shared
 * parser.
 */
package proto;

import com.google.protobuf.D_2;
import com.google.protobuf.E;
import com.google.protobuf.F_2;
import com.google.protobuf.l_2;
import com.google.protobuf.m0_2;
import com.google.protobuf.r0_2;

/** An advertising report the context-hub nano app forwards from its offloaded BLE scan. */
public final class NanoAdvReport extends com.google.protobuf.F_2 {
    /**
     * Numbers 1 to 4 match the order of the field names given for ordinal 2.
     */
    public static final int ADDRESS_FIELD_NUMBER = 1;
    public static final int FLAGS_FIELD_NUMBER = 2;
    public static final int RSSI_FIELD_NUMBER = 3;
    public static final int REPORT_DATA_FIELD_NUMBER = 4;
    private static final NanoAdvReport DEFAULT_INSTANCE;
    private static volatile m0_2 PARSER = null;
    private l_2 address_;
    private int flags_;
    private int rssi_;
    private l_2 reportData_;

    static {
        // Built in the static initializer, so it exists before parseFrom or g can use it.
        NanoAdvReport defaultInstance = new NanoAdvReport();
        DEFAULT_INSTANCE = defaultInstance;
        F_2.p(NanoAdvReport.class, defaultInstance);
    }

    public NanoAdvReport() {
        // An unparsed message returns l_2.K from both byte getters.
        this.address_ = l_2.K;
        this.reportData_ = l_2.K;
    }

    public static NanoAdvReport parseFrom(byte[] data) {
        return (NanoAdvReport) F_2.o(DEFAULT_INSTANCE, data);
    }

    public final l_2 getAddress() {
        return this.address_;
    }

    public final int getFlags() {
        return this.flags_;
    }

    public final int getRssi() {
        return this.rssi_;
    }

    public final l_2 getReportData() {
        return this.reportData_;
    }

    @Override
    public final Object g(E method, F_2 argument) {
        switch (method.ordinal()) {
            case 5:
                return DEFAULT_INSTANCE;
            case 3:
                return new NanoAdvReport();
            case 4:
                return new app.device.proto.PlaceholderBuilder(DEFAULT_INSTANCE);
            case 2:
                return new r0_2(DEFAULT_INSTANCE, "", new Object[]{"address_", "flags_", "rssi_", "reportData_"});
            case 6:
                // PARSER is volatile and is read again under the class lock, so only one D_2 is
                // created.
                m0_2 parser = PARSER;
                if (parser == null) {
                    synchronized (NanoAdvReport.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new D_2();
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            case 0:
                // Ordinal 0 always answers 1, ordinal 1 returns null, and any ordinal not listed
                // throws.
                return Byte.valueOf((byte) 1);
            case 1:
                return null;
        }
        throw new UnsupportedOperationException();
    }
}
