package app.async.stream;

import app.reactive.ObservableSource;

import observers.Observer;

import source.FlatMapAll;
import source.MappedSource;

/**
 * An observable operator with one callback under the name some callers use. kind 0: flatMap (each
 * value becomes a task whose value passes on); any other kind is MappedSource's.
 */
public final class TransformedEventSource extends MappedSource {

    public TransformedEventSource(ObservableSource source, Object function, int kind) {
        super(source, function, kind);
    }

    @Override
    public void subscribeInternal(Observer observer) {
        if (kind == 0) {
            new FlatMapAll(source, function).subscribe(observer);
            return;
        }
        super.subscribeInternal(observer);
    }
}
