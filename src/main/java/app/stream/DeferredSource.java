package app.stream;

import sources.ErrorDetail;

/**
 * ErrorDetail under the name some callers use: kind 1 runs an AwaitableAction with an emitter,
 * kind 3 calls a Callable, per subscription.
 */
public final class DeferredSource extends ErrorDetail {
    public DeferredSource(int kind, Object value) {
        super(kind, value);
    }
}
