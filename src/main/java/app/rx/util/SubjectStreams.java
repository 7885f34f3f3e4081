/*
 * A static holder that cannot be instantiated: combine passes both arguments to StringUtils.wrap
 * and returns its EventSource.
 */
package app.rx.util;

import app.reactive.ObservableSource;
import app.text.StringUtils;

import sources.EventSource;

/**
 * Read-only views of subjects (see StringUtils.wrap).
 */
public final class SubjectStreams {

    private SubjectStreams() {
    }

    public static EventSource combine(ObservableSource subject, Object same) {
        return StringUtils.wrap(subject, same);
    }
}
