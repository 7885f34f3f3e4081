/*
 * Lists the protobuf field types, each with the boxed Java class its values take and its wire type
 * (0 varint, 1 fixed 64-bit, 2 length-delimited, 3 group, 5 fixed 32-bit). ReflectiveSchema reads
 * a map entry's key and value classes from javaType.
 */
package com.google.protobuf;

/** Protobuf field types: K is the wire type, javaType the Java class of a value. */
public enum X0_2 {
    DOUBLE(Double.class, 1),
    FLOAT(Float.class, 5),
    INT64(Long.class, 0),
    UINT64(Long.class, 0),
    INT32(Integer.class, 0),
    FIXED64(Long.class, 1),
    FIXED32(Integer.class, 5),
    BOOL(Boolean.class, 0),
    STRING(String.class, 2),
    GROUP(GeneratedMessageLite.class, 3),
    MESSAGE(GeneratedMessageLite.class, 2),
    BYTES(ByteString.class, 2),
    UINT32(Integer.class, 0),
    ENUM(Integer.class, 0),
    SFIXED32(Integer.class, 5),
    SFIXED64(Long.class, 1),
    SINT32(Integer.class, 0),
    SINT64(Long.class, 0);

    public final Class<?> javaType;
    public final int K;

    X0_2(Class<?> javaType, int wireType) {
        this.javaType = javaType;
        this.K = wireType;
    }
}
