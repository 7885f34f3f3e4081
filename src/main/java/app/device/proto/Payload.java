/*
 * Message type with one byte-string field, data, numbered 1, which starts empty and is set through
 * the static setData. Loading the class registers its shared default instance. g answers by the
 * ordinal of e with a flag byte, a field table, a new empty Payload, a builder over the default,
 * the default itself, or a parser made on first use.
 */
package app.device.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.m0_2;
import com.google.protobuf.r0_2;

/** The bytes of one chunk, carried as a MessageEnvelope's authentication member. */
public final class Payload extends com.google.protobuf.F_2 {
    public static final int DATA_FIELD_NUMBER = 1;
    private static final Payload DEFAULT_INSTANCE = new Payload();
    /**
     * Volatile, so a thread that reads it as non-null also sees the finished parser.
     */
    private static volatile m0_2 PARSER;
    /**
     * Starts as the empty ByteString, so an unset payload gives a zero-length array from toBytes.
     */
    private ByteString data_ = ByteString.EMPTY;

    static {
        com.google.protobuf.F_2.p(Payload.class, DEFAULT_INSTANCE);
    }

    public static Payload getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static com.google.protobuf.C_2 newBuilder() {
        return DEFAULT_INSTANCE.f();
    }

    public static void setData(Payload payload, ByteString data) {
        // Throws NullPointerException on null before the field changes, so data_ is never null.
        data.getClass();
        payload.data_ = data;
    }

    public final ByteString getData() {
        return this.data_;
    }

    public final byte[] toBytes() {
        // Copies into a fresh array on each call, so callers may change the result freely.
        return this.data_.toByteArray();
    }

    @Override
    public final Object g(com.google.protobuf.E e, com.google.protobuf.F_2 arg) {
        switch (e.ordinal()) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                return new r0_2(DEFAULT_INSTANCE, "", new Object[]{"data_"});
            case 3:
                return new Payload();
            case 4:
                return new com.google.protobuf.C_2(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                // Read once outside the lock. The second read inside the lock picks up a parser
                // another thread made meanwhile, so only one is ever stored.
                m0_2 parser = PARSER;
                if (parser == null) {
                    synchronized (Payload.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new com.google.protobuf.D_2();
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            // Any ordinal past 6 is rejected.
            default:
                throw new UnsupportedOperationException();
        }
    }
}
