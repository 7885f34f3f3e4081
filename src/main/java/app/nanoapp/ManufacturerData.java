/*
 * A protobuf message with four fields (ad type, length, data and data mask) that a NanoCommand
 * collects as repeated filter entries. Its static setters write the private fields directly. The g
 * method answers the runtime's requests by ordinal with the default instance, a new message, a
 * builder, the field layout, or a parser created once. The static block hands the single default
 * instance to F_2.p when the class initializes.
 */
package app.nanoapp;

import com.google.protobuf.D_2;
import com.google.protobuf.E;
import com.google.protobuf.F_2;
import com.google.protobuf.k_2;
import com.google.protobuf.l_2;
import com.google.protobuf.m0_2;
import com.google.protobuf.r0_2;

/** One advertising-data filter of a nano app scan command. */
public final class ManufacturerData extends com.google.protobuf.F_2 {
    public static final int AD_TYPE_FIELD_NUMBER = 1;
    public static final int LENGTH_FIELD_NUMBER = 2;
    public static final int DATA_FIELD_NUMBER = 3;
    public static final int DATA_MASK_FIELD_NUMBER = 4;
    private static final ManufacturerData DEFAULT_INSTANCE;
    private static volatile m0_2 PARSER = null;
    private int adType_;
    private int length_;
    private l_2 data_;
    private l_2 dataMask_;

    static {
        ManufacturerData defaultInstance = new ManufacturerData();
        DEFAULT_INSTANCE = defaultInstance;
        F_2.p(ManufacturerData.class, defaultInstance);
    }

    public ManufacturerData() {
        // Both byte fields start at l_2.K rather than null, so a message built without setData or
        // setDataMask still holds a value for them.
        this.data_ = l_2.K;
        this.dataMask_ = l_2.K;
    }

    public static NanoBuilder newBuilder() {
        return (NanoBuilder) DEFAULT_INSTANCE.f();
    }

    /** Sets the only ad type the scan uses, CHRE_BLE_AD_TYPE_SERVICE_DATA_NONE. */
    public static void setAdType(ManufacturerData object) {
        // The ad type is stored as its number through a(), which is 0 for this constant.
        object.adType_ = AdType.CHRE_BLE_AD_TYPE_SERVICE_DATA_NONE.a();
    }

    public static void setLength(ManufacturerData object, int value) {
        object.length_ = value;
    }

    public static void setData(ManufacturerData object, k_2 value) {
        // Calling getClass throws NullPointerException at once for a null argument, so null never
        // reaches the field.
        value.getClass();
        object.data_ = value;
    }

    public static void setDataMask(ManufacturerData object, k_2 value) {
        value.getClass();
        object.dataMask_ = value;
    }

    @Override
    public final Object g(E method, F_2 argument) {
        switch (method.ordinal()) {
            case 5:
                return DEFAULT_INSTANCE;
            case 3:
                return new ManufacturerData();
            case 4:
                return new NanoBuilder(DEFAULT_INSTANCE);
            case 2:
                // The field names are listed in the order of the field numbers 1 to 4 declared
                // above.
                return new r0_2(DEFAULT_INSTANCE, "", new Object[]{"adType_", "length_", "data_", "dataMask_"});
            case 6:
                // PARSER is volatile and is checked again under the class lock, so concurrent
                // first calls create one D_2 and every later call reuses it.
                m0_2 parser = PARSER;
                if (parser == null) {
                    synchronized (ManufacturerData.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new D_2();
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            case 0:
                // Ordinal 0 answers with the byte 1 and ordinal 1 with null; any ordinal not
                // listed falls through to UnsupportedOperationException.
                return Byte.valueOf((byte) 1);
            case 1:
                return null;
        }
        throw new UnsupportedOperationException();
    }
}
