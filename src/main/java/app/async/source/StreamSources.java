/*
 * Two static factories that turn an ObservableSource into an EventSource. fromSubject and merge
 * are identical: each passes both of its arguments straight to StringUtils.wrap.
 */
package app.async.source;

import app.reactive.ObservableSource;
import app.text.StringUtils;

import sources.EventSource;

/**
 * Read-only views of subjects (see StringUtils.wrap).
 */
public final class StreamSources {

    private StreamSources() {
    }

    public static EventSource fromSubject(ObservableSource subject, Object same) {
        return StringUtils.wrap(subject, same);
    }

    public static EventSource merge(ObservableSource subject, Object same) {
        return StringUtils.wrap(subject, same);
    }
}
