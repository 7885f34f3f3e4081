package operators;

import sources.ErrorDetail;

/**
 * ErrorDetail under the name some callers use; kind as in ErrorDetail (1: created by an
 * AwaitableAction).
 */
public final class CreateTask extends ErrorDetail {
    public CreateTask(int kind, Object value) {
        super(kind, value);
    }
}
