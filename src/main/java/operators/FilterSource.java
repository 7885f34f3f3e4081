package operators;

import app.reactive.ObservableSource;

import source.MappedSource;

/** map under the name some callers use: kind 1 maps every value with the function. */
public final class FilterSource extends MappedSource {
    public FilterSource(ObservableSource source, Object function, int kind) {
        super(source, function, 0);
    }
}
