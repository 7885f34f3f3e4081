// Stand-in for the analytics SDK's sender: it keeps the newest events in memory instead of
// uploading them.
package app.sender;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Keeps the newest MAX_EVENTS log events; a null event (one that failed to build) is dropped. */
public class LogSender {
    public static final int MAX_EVENTS = 100;
    private final ArrayDeque<Map> events = new ArrayDeque<>();

    public synchronized void send(Map values) {
        if (values == null) {
            return;
        }
        if (events.size() == MAX_EVENTS) {
            events.removeFirst();
        }
        events.addLast(new HashMap(values));
    }

    /** The kept events, oldest first. */
    public synchronized List<Map> events() {
        return new ArrayList<>(events);
    }
}
