package com.google.protobuf;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The message base that the runtime works on. A message asks its ReflectiveSchema for
 * serialization, parsing, merging and equality.
 */
public abstract class GeneratedMessageLite extends AbstractMessageLite {
    private static final Map<Class<?>, GeneratedMessageLite> DEFAULTS = new ConcurrentHashMap<>();

    /** The generated dispatch, by ordinal of E: 2 message info, 3 new instance, 4 new builder, 6 parser. */
    protected abstract Object dynamicMethod(int ordinal);

    protected static void registerDefault(Class<?> messageClass, GeneratedMessageLite defaultInstance) {
        DEFAULTS.put(messageClass, defaultInstance);
    }

    /** The default instance of a message class, initializing the class if needed. */
    static GeneratedMessageLite defaultFor(Class<?> messageClass) {
        GeneratedMessageLite instance = DEFAULTS.get(messageClass);
        if (instance == null) {
            try {
                Class.forName(messageClass.getName(), true, messageClass.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            instance = DEFAULTS.get(messageClass);
        }
        return instance;
    }

    final GeneratedMessageLite newMutableInstance() {
        return (GeneratedMessageLite) dynamicMethod(E.NEW_MUTABLE_INSTANCE.ordinal());
    }

    private ReflectiveSchema schema() {
        return Protobuf.c.a(getClass());
    }

    /** The serialized size. */
    public final int a(ReflectiveSchema schema) {
        return (schema != null ? schema : schema()).toByteArray(this).length;
    }

    /** a(schema). */
    public final int serializedSize(ReflectiveSchema schema) {
        return a(schema);
    }

    /** Writes the message's fields to output. */
    public final void r(CodedOutputStream output) throws r_2 {
        schema().writeTo(this, output);
    }

    /** makeImmutable. */
    public final void l() {
        schema().a(this);
    }

    @Override
    public final byte[] toByteArray() {
        return schema().toByteArray(this);
    }

    public static void mergeFrom(GeneratedMessageLite dest, GeneratedMessageLite src) {
        Protobuf.c.a(dest.getClass()).mergeFrom(dest, src);
    }

    public static GeneratedMessageLite parse(GeneratedMessageLite defaultInstance, byte[] data) throws InvalidProtocolBufferException {
        return ((m0_2) defaultInstance.dynamicMethod(E.GET_PARSER.ordinal())).a(defaultInstance, data);
    }

    static GeneratedMessageLite parseUnchecked(GeneratedMessageLite defaultInstance, byte[] data) {
        try {
            return parse(defaultInstance, data);
        } catch (InvalidProtocolBufferException e) {
            throw GeneratedMessageLite.<RuntimeException>sneakyThrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other != null && other.getClass() == getClass() && schema().equals(this, other);
    }

    @Override
    public int hashCode() {
        return schema().hashCode(this);
    }

    @Override
    public String toString() {
        return schema().toString(this);
    }

    /** Builds a message: copyOnWrite() before each change of instance, build() at the end. */
    public static class Builder {
        public final GeneratedMessageLite defaultInstance;
        public GeneratedMessageLite instance;
        private boolean built;

        public Builder(GeneratedMessageLite defaultInstance) {
            this.defaultInstance = defaultInstance;
            this.instance = defaultInstance.newMutableInstance();
        }

        /** After build(), the next change goes to a copy, so the built message stays as it was. */
        public void copyOnWrite() {
            if (built) {
                GeneratedMessageLite copy = instance.newMutableInstance();
                mergeFrom(copy, instance);
                instance = copy;
                built = false;
            }
        }

        public GeneratedMessageLite build() {
            instance.l();
            built = true;
            return instance;
        }
    }
}
