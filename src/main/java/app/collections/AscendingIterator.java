package app.collections;

import java.util.Iterator;

/**
 * Walks forward from the map's head; when its current node is removed it steps back
 * to the previous node, or restarts from the head if there is none.
 */
public final class AscendingIterator extends NodeRemovalListener implements Iterator {
    public MapNode current;
    public final SafeIterableMap list;
    public boolean atStart;

    public AscendingIterator(SafeIterableMap list) {
        this.list = list;
        this.atStart = true;
    }

    /**
     * Stepping back to the predecessor means the next call to next() continues after it. With no
     * predecessor, atStart makes iteration restart at head.
     */
    @Override
    public final void onNodeRemoved(MapNode node) {
        if (node == current) {
            current = current.prev;
            atStart = current == null;
        }
    }

    @Override
    public final boolean hasNext() {
        if (atStart) {
            return list.head != null;
        } else {
            return !(current == null || current.next == null);
        }
    }

    /**
     * Returns null once the walk is past the last node.
     */
    @Override
    public final Object next() {
        if (atStart) {
            atStart = false;
            current = list.head;
        } else {
            current = current != null ? current.next : null;
        }
        return current;
    }
}
