package app.fusion;

/**
 * A plain queue of values used between an operator's producer and its drain loop.
 */
public interface SimpleQueue {
    boolean offer(Object value);

    Object poll();

    boolean isEmpty();

    void clear();
}
