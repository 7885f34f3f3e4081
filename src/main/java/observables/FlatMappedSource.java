package observables;

import app.reactive.ObservableSource;

import source.MappedSource;

/** map under the name some callers use: kind 1 maps every value with the function. */
public final class FlatMappedSource extends MappedSource {
    public FlatMappedSource(ObservableSource source, Object function, int kind) {
        super(source, function, 0);
    }
}
