package com.google.protobuf;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * A sorted map that keeps its first entries in a list (K) and the rest in a tree (L, with O its
 * descending view). M is set once the map is made immutable.
 */
public class SmallSortedMap extends AbstractMap {
    public static final int P = 16;

    public final int maxArraySize;
    public List<Map.Entry> K = new ArrayList<>();
    public Map L = new TreeMap();
    public Map O = ((TreeMap) L).descendingMap();
    public boolean M;

    public SmallSortedMap(int maxArraySize) {
        this.maxArraySize = maxArraySize;
    }

    /** The entry at index in the list part. */
    public final Map.Entry c(int index) {
        return K.get(index);
    }

    /** The entries of the tree part. */
    public final Iterable<Map.Entry> d() {
        return L.isEmpty() ? Collections.emptySet() : L.entrySet();
    }

    @Override
    public Set entrySet() {
        Set all = new java.util.LinkedHashSet(K);
        all.addAll(L.entrySet());
        return all;
    }
}
