package sink;

/** A log target that takes one event at a time. */
public interface LogSink extends LogTarget {
    void write(long timestamp, String source, String body);
}
