/*
 * Holds an unknown device's public key and init vector as two byte fields.
 * DeviceInfo3.setUnknownDevice places the message in its device slot. Both fields start at l_2.K,
 * so a fresh message returns no nulls. The static setters overwrite them through a cast. g answers
 * message-machinery requests by E ordinal and creates the parser once on first demand.
 */
package app.device.proto;

import com.google.protobuf.m0_2;
import com.google.protobuf.r0_2;

/** An unknown device's identify data: its public key and the init vector (ticket). */
public final class KeyExchange extends com.google.protobuf.F_2 {
    public static final int PUBLIC_KEY_FIELD_NUMBER = 1;
    public static final int INIT_VECTOR_FIELD_NUMBER = 2;
    private static volatile m0_2 PARSER;
    private static final KeyExchange DEFAULT_INSTANCE = new KeyExchange();

    private com.google.protobuf.l_2 publicKey_ = com.google.protobuf.l_2.K;
    private com.google.protobuf.l_2 initVector_ = com.google.protobuf.l_2.K;

    static {
        com.google.protobuf.F_2.p(KeyExchange.class, DEFAULT_INSTANCE);
    }

    public static KeyExchange getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static KeyExchangeBuilder newBuilder() {
        return (KeyExchangeBuilder) DEFAULT_INSTANCE.f();
    }

    public static void setPublicKey(KeyExchange message, com.google.protobuf.ByteString value) {
        // A ByteString that is not an l_2 makes the cast throw ClassCastException. null passes the
        // cast, is stored, and is later returned by getPublicKey.
        message.publicKey_ = (com.google.protobuf.l_2) value;
    }

    public static void setInitVector(KeyExchange message, com.google.protobuf.ByteString value) {
        message.initVector_ = (com.google.protobuf.l_2) value;
    }

    public final com.google.protobuf.l_2 getPublicKey() {
        return this.publicKey_;
    }

    public final com.google.protobuf.l_2 getInitVector() {
        return this.initVector_;
    }

    @Override
    public final Object g(com.google.protobuf.E method, com.google.protobuf.F_2 argument) {
        switch (method.ordinal()) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                // The two names follow field-number order: the public key is field 1 and the init
                // vector is field 2. No classes follow, since neither field holds a message.
                return new r0_2(DEFAULT_INSTANCE, "", new Object[]{"publicKey_", "initVector_"});
            case 3:
                return new KeyExchange();
            case 4:
                return new KeyExchangeBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                // PARSER is volatile and is rechecked under the class lock, so racing first calls
                // still create one D_2. Ordinal 6 and any higher ordinal get it.
                m0_2 parser = PARSER;
                if (parser == null) {
                    synchronized (KeyExchange.class) {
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
