/*
 * Caches one ReflectiveSchema per message class, building it on first request from the message
 * info the class's default instance returns.
 */
package com.google.protobuf;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The schemas of the message classes, built once per class. */
public final class Protobuf {
    public static final Protobuf c = new Protobuf();

    private final Map<Class<?>, ReflectiveSchema> schemas = new ConcurrentHashMap<>();

    public ReflectiveSchema a(Class<?> messageClass) {
        ReflectiveSchema schema = schemas.get(messageClass);
        // Two threads missing at once each build a schema, and the later put wins.
        if (schema == null) {
            r0_2 info = (r0_2) GeneratedMessageLite.defaultFor(messageClass).dynamicMethod(E.BUILD_MESSAGE_INFO.ordinal());
            schema = new ReflectiveSchema(messageClass, info.objects);
            schemas.put(messageClass, schema);
        }
        return schema;
    }
}
