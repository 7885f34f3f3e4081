package com.google.protobuf;

/** The base of the generated messages (GeneratedMessageLite under its generated-code name). */
public abstract class F_2 extends a_2 {
    /** The generated dispatch; see E. */
    public abstract Object g(E method, F_2 arg);

    @Override
    protected final Object dynamicMethod(int ordinal) {
        return g(E.values()[ordinal], null);
    }

    /** Registers the default instance of a message class. */
    public static void p(Class<?> messageClass, F_2 defaultInstance) {
        registerDefault(messageClass, defaultInstance);
    }

    /** A new builder. */
    public final C_2 f() {
        return (C_2) g(E.NEW_BUILDER, null);
    }

    /**
     * Parses data as a message of defaultInstance's class. Like generated code, it throws
     * InvalidProtocolBufferException without declaring it.
     */
    public static F_2 o(F_2 defaultInstance, byte[] data) {
        return (F_2) parseUnchecked(defaultInstance, data);
    }

    public static F_2 n(F_2 defaultInstance, l_2 data) {
        return o(defaultInstance, data.bytes);
    }
}
