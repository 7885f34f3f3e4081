package app.functions;

import app.error.ErrorCode;
import app.functional.Function2;
import app.task.Task;
import app.util.ErrorWithCode;

/**
 * Steps of the LTV authentication chain that need no captured state. kind 11: the crypto step's
 * result goes on unchanged to the next step; kind 14: the client's key is in its context, so
 * TRUE goes on (AuthRequestAssembler kind 0 takes a Boolean); kind 12 (on error): the failure is reported as
 * a failed task with SHARED_KEY_FAIL and the original message.
 */
public final class StatelessStep implements Function2 {
    public final int kind;

    public StatelessStep(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object value) {
        switch (kind) {
            case 12:
                ErrorCode code = ErrorCode.SHARED_KEY_FAIL;
                return Task.error(new ErrorWithCode(code.message + " " + ((Throwable) value).getMessage(), code.code));
            case 14:
                return Boolean.TRUE;
            default:
                return value;
        }
    }
}
