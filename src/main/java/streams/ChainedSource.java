package streams;

import app.reactive.ObservableSource;
import app.rx.core.Stream;

import observers.Observer;

import source.FlatMapAll;
import source.MappedSource;

/**
 * An operator over one source and one function. kind 0: flatMap (each value becomes a task or an
 * observable whose values pass on); 1: map.
 */
public final class ChainedSource extends Stream {
    public final ObservableSource source;
    public final Object function;
    public final int kind;

    public ChainedSource(ObservableSource source, Object function, int kind) {
        this.source = source;
        this.function = function;
        this.kind = kind;
    }

    @Override
    public void subscribeInternal(Observer observer) {
        Stream operator = kind == 0 ? new FlatMapAll(source, function) : new MappedSource(source, function, 0);
        operator.subscribe(observer);
    }
}
