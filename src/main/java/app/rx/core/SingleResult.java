package app.rx.core;

import app.task.Task;

/**
 * Makes a task that succeeds at once with the value.
 */
public final class SingleResult {

    private SingleResult() {
    }

    public static Task of(Object value) {
        return Task.just(value);
    }
}
