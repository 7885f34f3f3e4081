/*
 * Entry of SafeIterableMap's linked list, carrying a fixed key and value plus next and prev links
 * that the map and its iterators follow.
 */
package app.collections;

import androidx.lifecycle.o_2;
import androidx.lifecycle.q;

import java.util.Map;

/**
 * An entry of the doubly-linked list kept by {@link SafeIterableMap}.
 */
public final class MapNode implements Map.Entry {
    public MapNode next;
    public MapNode prev;

    public final o_2 key;
    public final q value;

    public MapNode(o_2 key, q value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Equality and hashCode use only key and value, never the links; both need a non-null key and
     * value, and only another MapNode can be equal.
     */
    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof MapNode)) {
            return false;
        }
        MapNode entry = (MapNode) object;
        return this.key.equals(entry.key) && this.value.equals(entry.value);
    }

    @Override
    public final Object getKey() {
        return key;
    }

    @Override
    public final Object getValue() {
        return value;
    }

    @Override
    public final int hashCode() {
        int keyHash = this.key.hashCode();
        return keyHash ^ this.value.hashCode();
    }

    @Override
    public final Object setValue(Object v) {
        // Key and value are final, so entries cannot be changed in place.
        throw new UnsupportedOperationException("An entry modification is not supported");
    }

    @Override
    public final String toString() {
        return this.key + "=" + this.value;
    }
}
