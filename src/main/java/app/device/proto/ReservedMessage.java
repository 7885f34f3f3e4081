/*
 * Has the same shape as ProtocolRevision, a single int revision_ numbered 1, but declares no
 * newBuilder method. A builder comes only from g for ordinal 4. MessageEnvelope and
 * DiscoveryFilter list this class as the type of their reserved member.
 */
package app.device.proto;

import com.google.protobuf.D_2;
import com.google.protobuf.E;
import com.google.protobuf.F_2;
import com.google.protobuf.m0_2;
import com.google.protobuf.r0_2;

public final class ReservedMessage extends com.google.protobuf.F_2 {
    private static final ReservedMessage DEFAULT_INSTANCE;
    private static volatile m0_2 PARSER = null;
    public static final int REVISION_FIELD_NUMBER = 1;
    private int revision_;

    static {
        // Built with the implicit constructor, so revision_ starts at 0.
        ReservedMessage defaultInstance = new ReservedMessage();
        DEFAULT_INSTANCE = defaultInstance;

        F_2.p(ReservedMessage.class, defaultInstance);
    }

    @Override
    public final Object g(E method, F_2 argument) {
        // Dispatch on the ordinal of the requested runtime operation.
        switch (method.ordinal()) {
            case 5:
                return DEFAULT_INSTANCE;
            case 3:
                return new ReservedMessage();
            case 4:
                // The builder here is builders.ReservedMessageBuilder, unlike the same-package
                // builders that the other messages return.
                return new builders.ReservedMessageBuilder(DEFAULT_INSTANCE);
            case 2:
                return new r0_2(DEFAULT_INSTANCE, "", new Object[] { "revision_" });
            case 6:
                m0_2 parser = PARSER;
                if (parser == null) {
                    synchronized (ReservedMessage.class) {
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
