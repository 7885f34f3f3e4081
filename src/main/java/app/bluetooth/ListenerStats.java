/*
 * Holds a listener's name and two thread-safe counters that callers increment. toString reads each
 * counter separately, so the two counts may be from different moments.
 */
package app.bluetooth;

import java.util.concurrent.atomic.AtomicLong;

/** Counts the packets a listener received and dropped. */
public final class ListenerStats {
    public final String name;
    public final AtomicLong received = new AtomicLong();
    public final AtomicLong dropped = new AtomicLong();

    public ListenerStats(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name + "{received=" + received.get() + ", dropped=" + dropped.get() + "}";
    }
}
