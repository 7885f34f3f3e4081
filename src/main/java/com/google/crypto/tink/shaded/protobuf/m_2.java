package com.google.crypto.tink.shaded.protobuf;

/**
 * An open-addressing hash set (the one CompositeDisposable keeps its disposables in): e holds the
 * slots, b is the slot mask, d the number of entries. A value's slot starts at its golden-ratio
 * mixed hash and probes linearly.
 */
public class m_2 {
    public int b;
    public int d;
    public Object[] e;
    private int maxSize;

    public m_2(int capacity) {
        int slots = Integer.highestOneBit(Math.max(capacity, 2) - 1) << 1;
        b = slots - 1;
        maxSize = (int) (slots * 0.75f);
        e = new Object[slots];
    }

    private static int mix(int hash) {
        int h = hash * -1640531527;
        return h ^ (h >>> 16);
    }

    /** Adds value; false when it is already there. */
    public final boolean M(Object value) {
        Object[] keys = e;
        int pos = mix(value.hashCode()) & b;
        while (keys[pos] != null) {
            if (keys[pos].equals(value)) {
                return false;
            }
            pos = (pos + 1) & b;
        }
        keys[pos] = value;
        if (++d >= maxSize) {
            rehash();
        }
        return true;
    }

    /** Removes the entry at pos and moves later entries of its probe run back into the gap. */
    public final void V(int pos, Object[] keys, int mask) {
        d--;
        while (true) {
            int last = pos;
            pos = (pos + 1) & mask;
            Object slot;
            while (true) {
                slot = keys[pos];
                if (slot == null) {
                    keys[last] = null;
                    return;
                }
                int home = mix(slot.hashCode()) & mask;
                if (last <= pos ? (last >= home || home > pos) : (last >= home && home > pos)) {
                    break;
                }
                pos = (pos + 1) & mask;
            }
            keys[last] = slot;
        }
    }

    private void rehash() {
        Object[] old = e;
        int slots = old.length << 1;
        b = slots - 1;
        maxSize = (int) (slots * 0.75f);
        e = new Object[slots];
        d = 0;
        for (Object value : old) {
            if (value != null) {
                M(value);
            }
        }
    }
}
