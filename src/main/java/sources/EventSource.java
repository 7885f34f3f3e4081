package sources;

import app.reactive.ObservableSource;

/**
 * An observable over one source (the kinds of h2.g_2): 0 drops a value equal to the one before,
 * 1 (HIDE) passes everything on, 2 passes only the first value and completes.
 */
public class EventSource extends h2.g_2 {
    public static final int HIDE = 1;

    public EventSource(ObservableSource source, int kind) {
        super(source, kind);
    }
}
