package app.task.impl;

import sources.ErrorDetail;

/**
 * ErrorDetail under the name some callers use; kind as in ErrorDetail.
 */
public final class CallableTask extends ErrorDetail {
    public CallableTask(int kind, Object value) {
        super(kind, value);
    }
}
