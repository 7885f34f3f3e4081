package app.async.stream;

import app.functional.ErrorHandler;
import app.reactive.ObservableSource;

import source.MappedSource;

/**
 * An observable operator with one callback under the name some callers use. kind 0: a predicate
 * callback filters the values, any other callback maps them.
 */
public final class TransformedEventSource extends MappedSource {

    public TransformedEventSource(ObservableSource source, Object function, int kind) {
        super(source, function, kind == 0 ? (function instanceof ErrorHandler ? 3 : 0) : kind);
    }
}
