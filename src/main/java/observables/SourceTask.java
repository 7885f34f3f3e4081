package observables;

import sources.ErrorDetail;

import java.util.concurrent.Callable;

/**
 * A task made from one value, under the name some callers use. kind 1: the result of the
 * Callable, called per subscription (a create callback is taken as ErrorDetail kind 1).
 */
public final class SourceTask extends ErrorDetail {

    public SourceTask(int kind, Object value) {
        super(kind == 1 && value instanceof Callable ? 3 : kind, value);
    }
}
