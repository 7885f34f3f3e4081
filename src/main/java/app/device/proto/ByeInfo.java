/*
 * Defines the BYE body that Envelope.setBye stores. It is a message with no fields and one shared
 * default instance, made at class load and handed to F_2.p. Its g method answers each E ordinal
 * from 0 to 6 with a constant, the default, a fresh instance, a builder, a field-less r0_2 or a
 * parser made on first demand.
 */
package app.device.proto;

import com.google.protobuf.D_2;
import com.google.protobuf.E;
import com.google.protobuf.F_2;
import com.google.protobuf.m0_2;
import com.google.protobuf.r0_2;

/** An empty Envelope body. */
public final class ByeInfo extends com.google.protobuf.F_2 {
    /**
     * Set once in the static block; getDefaultInstance and the template branches of g share it.
     */
    private static final ByeInfo DEFAULT_INSTANCE;
    private static volatile m0_2 PARSER = null;

    static {
        ByeInfo defaultInstance = new ByeInfo();
        DEFAULT_INSTANCE = defaultInstance;
        F_2.p(ByeInfo.class, defaultInstance);
    }

    public static ByeInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final Object g(E method, F_2 argument) {
        switch (method.ordinal()) {
            case 5:
                return DEFAULT_INSTANCE;
            case 3:
                return new ByeInfo();
            case 4:
                return new PlaceholderBuilder(DEFAULT_INSTANCE);
            case 2:
                return new r0_2(DEFAULT_INSTANCE, "", new Object[0]);
            case 6:
                // PARSER is volatile and is rechecked under the class lock, so concurrent first
                // calls create a single D_2 and later calls skip the lock.
                m0_2 parser = PARSER;
                if (parser == null) {
                    synchronized (ByeInfo.class) {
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
        // Any ordinal above 6 reaches this line.
        throw new UnsupportedOperationException();
    }
}
