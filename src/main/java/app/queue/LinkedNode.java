package app.queue;

import java.util.concurrent.atomic.AtomicReference;

/** A node of a linked queue: it holds one value and refers to the next node. */
public final class LinkedNode extends AtomicReference {
    public Object value;
}
