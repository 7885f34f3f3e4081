package app.operators;

import app.reactive.ObservableSource;
import app.rx.core.Stream;

import observers.Observer;

import source.FlatMapAll;
import source.MappedSource;

/**
 * An operator over one source and one function. kind 1: map; 3: flatMap (the function turns each
 * value, e.g. the one result of a task, into an observable or a task whose values pass on).
 */
public final class FilteredSource extends Stream {
    public final ObservableSource source;
    public final Object function;
    public final int kind;

    public FilteredSource(ObservableSource source, Object function, int kind) {
        this.source = source;
        this.function = function;
        this.kind = kind;
    }

    @Override
    public void subscribeInternal(Observer observer) {
        Stream operator = kind == 3 ? new FlatMapAll(source, function) : new MappedSource(source, function, 0);
        operator.subscribe(observer);
    }
}
