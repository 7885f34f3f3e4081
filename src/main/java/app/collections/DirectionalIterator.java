/*
 * Iterates from a start bound to an end bound inclusive; onNodeRemoved moves either bound off a
 * removed node so that hasNext and next keep working.
 */
package app.collections;

import java.util.Iterator;

/**
 * Walks the nodes from a start node up to an end node, following {@code next} links for
 * direction 0 and {@code prev} links otherwise, and adjusts itself when a node is removed.
 */
public final class DirectionalIterator extends NodeRemovalListener implements Iterator {
    public MapNode next;
    public MapNode end;
    public final int direction;

    public DirectionalIterator(MapNode start, MapNode exp, int direction) {
        this.direction = direction;
        this.end = exp;
        this.next = start;
    }

    @Override
    public final void onNodeRemoved(MapNode node) {
        // Removing the one node that is both pending and end leaves nothing to visit, so both are
        // cleared and the checks below no longer match.
        if (end == node && node == next) {
            next = null;
            end = null;
        }

        // A removed end steps back one node toward the start, so the walk stops one node earlier.
        if (end == node) {
            switch (direction) {
                case 0:
                    end = end.prev;
                    break;
                default:
                    end = end.next;
                    break;
            }
        }

        // A removed pending node is replaced by its successor in the walk direction, unless it was
        // the end, in which case iteration ends.
        if (next == node) {
            MapNode nextNode = null;
            if (next != end && end != null) {
                switch (direction) {
                    case 0:
                        nextNode = next.next;
                        break;
                    default:
                        nextNode = next.prev;
                        break;
                }
            }
            next = nextNode;
        }
    }

    public final MapNode advance(MapNode node) {
        switch (direction) {
            case 0:
                return node.next;
            default:
                return node.prev;
        }
    }

    @Override
    public final boolean hasNext() {
        MapNode result = next;
        if (result == null) {
            return false;
        }
        else {
            return true;
        }
    }

    @Override
    public final Object next() {
        MapNode result = next;
        MapNode nextNode = null;
        // The successor is computed only while the returned node is not end, so the end node is
        // returned last. Example: forward over A, B, C returns A, B, C, and then hasNext is false.
        if (next != end && end != null) {
            switch (direction) {
                case 0:
                    nextNode = next.next;
                    break;
                default:
                    nextNode = next.prev;
                    break;
            }
        }
        next = nextNode;
        return result;
    }
}
