package app.defaults;

import app.functional.ErrorHandler;
import app.social.ContinuityCallback;

import java.util.concurrent.TimeUnit;

/**
 * Shared defaults of the stream pipelines: the time unit of the BLE-state debounce, the retry
 * condition of the account retry (every error is retried), and the error callback that only logs.
 */
public final class Timeouts {
    public static final TimeUnit DEBOUNCE = TimeUnit.SECONDS;

    public static final ErrorHandler RETRY_PREDICATE = error -> true;

    public static final ContinuityCallback defaultCallbacks = new ContinuityCallback(26);

    private Timeouts() {
    }
}
