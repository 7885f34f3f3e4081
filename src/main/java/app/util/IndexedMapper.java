package app.util;

/**
 * Maps the attempt number of a retry to the source that delays the next attempt. Kind 1 waits
 * TimeoutConfig.RETRY_DELAY, the way CallbackAdapter kind 1 builds it.
 */
public final class IndexedMapper implements Y1.f_2 {
    public final int kind;

    public IndexedMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object attempt) {
        return new CallbackAdapter(kind).apply(attempt);
    }
}
