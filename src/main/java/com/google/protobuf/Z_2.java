package com.google.protobuf;

import java.util.LinkedHashMap;
import java.util.Map;

/** The value of a map field. J says whether it may still change; K is the shared empty map. */
public class Z_2 extends LinkedHashMap {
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
        Z_2 copy = new Z_2();
        copy.putAll(this);
        return copy;
    }

    @Override
    public Object put(Object key, Object value) {
        if (!J) {
            throw new UnsupportedOperationException("immutable map field");
        }
        return super.put(key, value);
    }

    @Override
    public void putAll(Map map) {
        for (Object entry : map.entrySet()) {
            put(((Map.Entry) entry).getKey(), ((Map.Entry) entry).getValue());
        }
    }
}
