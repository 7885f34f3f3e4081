/*
 * Base class of the iterators that adjust when a list node is removed.
 */
package app.collections;

public abstract class NodeRemovalListener {

    public abstract void onNodeRemoved(MapNode node);
}
