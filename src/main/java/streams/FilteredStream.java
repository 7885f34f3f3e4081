package streams;

import app.reactive.ObservableSource;

import sources.EventSource;

/** EventSource under the name some callers use; kind 2 passes only the first value, then completes. */
public final class FilteredStream extends EventSource {
    public FilteredStream(ObservableSource source, int kind) {
        super(source, kind);
    }
}
