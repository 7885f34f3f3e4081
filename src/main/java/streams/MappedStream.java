package streams;

import app.reactive.ObservableSource;

import source.MappedSource;

/**
 * MappedSource under the name some callers use; kind as in MappedSource.
 */
public final class MappedStream extends MappedSource {

    public MappedStream(ObservableSource source, Object function, int kind) {
        super(source, function, kind);
    }
}
