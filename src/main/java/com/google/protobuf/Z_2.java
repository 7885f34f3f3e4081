/*
 * A LinkedHashMap for map field values that can be frozen. put, remove, clear, putIfAbsent,
 * compute, merge and putAll check J first and throw UnsupportedOperationException once it is
 * false. c() returns a fresh copy that accepts changes again.
 */
package com.google.protobuf;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;

/** The value of a map field. J says whether it may still change; K is the shared empty map. */
public class Z_2 extends LinkedHashMap {
    /**
     * The shared empty instance is frozen by the static block, so a caller must copy it with c()
     * before adding entries.
     */
    public static final Z_2 K = new Z_2();

    public boolean J;

    static {
        K.J = false;
    }

    public Z_2() {
        J = true;
    }

    /** A changeable copy. */
    public final Z_2 c() {
        // A new Z_2 starts with J true, so the copy accepts changes even when this map is frozen.
        Z_2 copy = new Z_2();
        copy.putAll(this);
        return copy;
    }

    private void ensureMutable() {
        if (!J) {
            throw new UnsupportedOperationException("immutable map field");
        }
    }

    @Override
    public Object put(Object key, Object value) {
        ensureMutable();
        return super.put(key, value);
    }

    @Override
    public void clear() {
        ensureMutable();
        super.clear();
    }

    @Override
    public Object remove(Object key) {
        ensureMutable();
        return super.remove(key);
    }

    @Override
    public Object putIfAbsent(Object key, Object value) {
        ensureMutable();
        return super.putIfAbsent(key, value);
    }

    @Override
    public Object compute(Object key, BiFunction function) {
        ensureMutable();
        return super.compute(key, function);
    }

    @Override
    public Object merge(Object key, Object value, BiFunction function) {
        ensureMutable();
        return super.merge(key, value, function);
    }

    @Override
    public void putAll(Map map) {
        // Routing each entry through put makes putAll check J the way put does, and keeps the
        // source's iteration order.
        for (Object entry : map.entrySet()) {
            put(((Map.Entry) entry).getKey(), ((Map.Entry) entry).getValue());
        }
    }
}
