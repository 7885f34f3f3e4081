package app.rx.source;

import app.reactive.ObservableSource;
import app.rx.core.Stream;

import observers.Observer;

import source.FlatMapAll;

/**
 * flatMap: every value is turned by the function into a task (kind 1) or a source that may end
 * without a value (kind 0), whose values pass on as they come.
 */
public final class FlatMapSource extends Stream {
    public final ObservableSource source;
    public final Object function;
    public final int kind;

    public FlatMapSource(ObservableSource source, Object function, int kind) {
        this.source = source;
        this.function = function;
        this.kind = kind;
    }

    @Override
    public void subscribeInternal(Observer observer) {
        new FlatMapAll(source, function).subscribe(observer);
    }
}
