/*
 * Linked entry list with equality, hashing and a string form based on entry values, each computed
 * by walking a fresh forward iterator from head to tail.
 */
package app.collections;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Doubly-linked list of entries between {@code head} and {@code tail}.
 * Every iterator handed out is kept in a weak map so it can be told about removed nodes.
 */
public final class SafeIterableMap implements Iterable {

    public final WeakHashMap iterators = new WeakHashMap();
    public MapNode head;
    public MapNode tail;
    /**
     * Entry count; equals compares it first to reject lists of different length without walking
     * them.
     */
    public int size = 0;

    public final HashMap iteratorsByKey = new HashMap();

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SafeIterableMap)) {
            return false;
        }
        SafeIterableMap other = (SafeIterableMap) obj;
        if (size != other.size) {
            return false;
        }
        // Entries are then compared pairwise in order, so [a=1, b=2] and [b=2, a=1] are not equal.
        Iterator iterator1 = this.iterator();
        Iterator iterator2 = other.iterator();
        while (iterator1.hasNext() && iterator2.hasNext()) {
            Map.Entry next1 = (Map.Entry) iterator1.next();
            Object next2 = iterator2.next();
            if ((next1 == null && next2 != null) || (next1 != null && !next1.equals(next2))) {
                return false;
            }
        }
        return !iterator1.hasNext() && !iterator2.hasNext();
    }

    @Override
    public final int hashCode() {
        Iterator it = iterator();
        int hash = 0;
        while (it.hasNext()) {
            // The sum of entry hashes ignores order, so lists equal under equals share a hash,
            // though reordered lists also collide.
            hash += ((Map.Entry) it.next()).hashCode();
        }
        return hash;
    }

    @Override
    public final Iterator iterator() {
        DirectionalIterator iterator =
                new DirectionalIterator(head, tail, 0);
        // Weak keys mean an iterator its caller has dropped is not kept alive by this registry;
        // equals, hashCode and toString each register iterators too.
        iterators.put(iterator, false);
        return iterator;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        Iterator it = iterator();
        // An empty list prints as [] because a null head gives an iterator with nothing to return.
        while (it.hasNext()) {
            sb.append(((java.util.Map.Entry) it.next()).toString());
            if (it.hasNext()) {
                sb.append(", ");
            }
        }
        sb.append("]");
        return sb.toString();
    }
}
