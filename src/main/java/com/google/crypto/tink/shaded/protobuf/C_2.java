package com.google.crypto.tink.shaded.protobuf;

import com.google.protobuf.GeneratedMessageLite;

import java.util.function.Supplier;

/** The base of the generated messages of tink's protobuf copy. */
public abstract class C_2 extends a_2 {
    private static final A_2 PARSER = new A_2();

    /** The generated dispatch; see B_2. */
    public abstract Object e(B_2 method);

    @Override
    protected final Object dynamicMethod(int ordinal) {
        return e(B_2.values()[ordinal]);
    }

    /** Registers the default instance of a message class. */
    public static void m(Class<?> messageClass, C_2 defaultInstance) {
        registerDefault(messageClass, defaultInstance);
    }

    /** A new builder. */
    public final z_2 d() {
        return (z_2) e(B_2.NEW_BUILDER);
    }

    /** Parses data as a message of defaultInstance's class; the registry holds no extensions. */
    public static C_2 k(C_2 defaultInstance, k_2 data, ExtensionRegistryLite registry) throws I_2 {
        return parseFrom(defaultInstance, data.toByteArray());
    }

    public static C_2 parseFrom(C_2 defaultInstance, byte[] data) throws I_2 {
        try {
            return (C_2) GeneratedMessageLite.parse(defaultInstance, data);
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            throw new I_2(e.getMessage());
        }
    }

    /**
     * The generated dispatch of a message with a plain z_2 builder: objects are its info objects
     * and newInstance makes an empty message.
     */
    protected static Object dispatch(B_2 method, C_2 defaultInstance, Object[] objects, Supplier<C_2> newInstance) {
        switch (method) {
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case BUILD_MESSAGE_INFO:
                return new k0_2(defaultInstance, "", objects);
            case NEW_MUTABLE_INSTANCE:
                return newInstance.get();
            case NEW_BUILDER:
                return new z_2(defaultInstance);
            case GET_DEFAULT_INSTANCE:
                return defaultInstance;
            case GET_PARSER:
                return PARSER;
            default:
                return null;
        }
    }
}
