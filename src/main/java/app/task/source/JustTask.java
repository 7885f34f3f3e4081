package app.task.source;

import sources.ErrorDetail;

/**
 * A task that succeeds with a value known up front.
 */
public final class JustTask extends ErrorDetail {
    public JustTask(Object value) {
        super(4, value);
    }
}
