package rx.observable;

import app.reactive.ObservableSource;

import source.MappedSource;

/** map under the name some callers use: kind 1 maps every value with the function. */
public final class ErrorSource extends MappedSource {
    public ErrorSource(ObservableSource source, Object function, int kind) {
        super(source, function, 0);
    }
}
