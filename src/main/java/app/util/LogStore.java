/*
 * Per-key diagnostic storage shared through AppLog: events holds a stack of timed entries per key,
 * and messages holds a short queue of timestamped lines per tag. Both are concurrent maps filled
 * through computeIfAbsent. dump groups the stacks by the name of their newest entry and prints
 * each group.
 */
package app.util;

import java.io.PrintWriter;
import java.util.Map;
import java.util.Queue;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public final class LogStore {

    public final ConcurrentHashMap events = new ConcurrentHashMap(8);

    public final ConcurrentHashMap messages = new ConcurrentHashMap(2);

    public final void addEvent(String str, String str2, String str3) {
        Stack stack = (Stack) this.events.computeIfAbsent(str, new ValueMapper(4));
        // Removes the oldest entry when more than five are held, so a stack keeps at most six.
        if (stack.size() > 5) {
            stack.remove(0);
        }
        stack.push(new TimedEntry(System.currentTimeMillis(), str3, str2));
    }

    /** Same as addEvent: key, tag, message. */
    public final void addUnbraced(String key, String tag, String message) {
        addEvent(key, tag, message);
    }

    public final void dump(PrintWriter printWriter) {
        StringBuilder sb = new StringBuilder(1024);
        ((Map) this.events.values().stream().filter(new ConnectionFilter(0)).collect(Collectors.toMap(new ValueMapper(0), new ValueMapper(1), new ValueMerger(0)))).entrySet().stream().map(new ValueMapper(2)).forEach(new ActionConsumer(0, sb));
        printWriter.println(sb);
    }

    public final void addMessage(String str, String str2) {
        Queue queue = (Queue) this.messages.computeIfAbsent(str, new ValueMapper(3));
        // Keeps at most five lines per tag, dropping the oldest first.
        if (queue.size() >= 5) {
            queue.poll();
        }
        StringBuilder sb = new StringBuilder();
        char[] cArr = StringUtil.HEX_DIGITS;
        sb.append(StringUtil.formatTimestamp(System.currentTimeMillis()));
        sb.append(" ");
        sb.append(str2);
        queue.add(sb.toString());
    }
}
