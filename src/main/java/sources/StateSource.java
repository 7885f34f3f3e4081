package sources;

import app.reactive.ObservableSource;

import source.MappedSource;

/**
 * An observable operator with one function under the name some callers use; kind 1 maps every
 * value through the function.
 */
public final class StateSource extends MappedSource {

    public StateSource(ObservableSource source, Object function, int kind) {
        super(source, function, kind == 1 ? 0 : kind);
    }
}
