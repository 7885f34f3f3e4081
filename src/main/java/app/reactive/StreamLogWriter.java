package app.reactive;

import app.connection2.LogWriter;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Serializable;

/**
 * A {@link LogWriter} that prints values to a backing {@link PrintStream} (mode 0)
 * or {@link PrintWriter} (any other mode) and returns {@code this} for chaining.
 */
public final class StreamLogWriter
        extends LogWriter {

    public final int mode;
    public final Object stream;

    public StreamLogWriter(int mode, Object stream) {
        this.mode = mode;
        this.stream = stream;
    }
    @Override
    public LogWriter write(Serializable v) {
        // Mode 0 needs a PrintStream, and every other mode needs a PrintWriter. A mismatch throws
        // ClassCastException.
        if (mode==0) {
            ((PrintStream)stream).print(v);
        } else {
            ((PrintWriter)stream).print(v);
        }
        // Returning this allows chained writes.
        return this;
    }
}
