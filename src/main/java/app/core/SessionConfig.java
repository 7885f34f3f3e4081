package app.core;

import app.state.BooleanStateHolder;

/**
 * Settings a social service session is built with: the session factory's connection result
 * callback. The session reports its result code (0 connected, otherwise the problem) here, and the
 * code goes to the attempt that waits on the factory's results and to callers waiting on it.
 */
public class SessionConfig {
    public final BooleanStateHolder results;
    public final BooleanStateHolder waiting;

    public SessionConfig(BooleanStateHolder results, BooleanStateHolder waiting) {
        this.results = results;
        this.waiting = waiting;
    }

    public void onResult(int code) {
        results.emit(code);
        waiting.emit(code);
    }
}
