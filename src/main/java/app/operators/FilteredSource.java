package app.operators;

import app.reactive.ObservableSource;

import source.MappedSource;

/**
 * An operator over one source and one function, under the name some callers use. kind 1: map;
 * 3: peek (the consumer sees each value, e.g. the one result of a task, which then passes on).
 */
public final class FilteredSource extends MappedSource {
    public FilteredSource(ObservableSource source, Object function, int kind) {
        super(source, function, kind == 3 ? 1 : 0);
    }
}
