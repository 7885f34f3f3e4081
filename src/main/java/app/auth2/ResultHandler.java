/*
 * Callback bound to a SAK auth provider and an index. As a consumer it logs the length of a
 * certificate, and as a function it turns any failure into a failed task with code 408.
 */
package app.auth2;

import app.error.ErrorCode;
import app.functional.Function2;
import app.functional.ObjectConsumer;
import app.task.Task;
import app.text.StringUtils;
import app.util.AppLog;
import app.util.ErrorWithCode;

public final class ResultHandler implements Function2, ObjectConsumer {
    public final int index;
    public final SakAuthProvider context;

    public ResultHandler(SakAuthProvider sakAuthProvider, int n) {
        this.index = n;
        this.context = sakAuthProvider;
    }

    @Override
    public void accept(Object t) {
        // The value must be a byte array; a null value throws when its length is read.
        byte[] cert = (byte[]) t;
        String tag = this.context.tag;
        StringUtils.appendLengthAndLog(new StringBuilder("cert "), cert.length, tag, "createCertificateChain");
    }

    @Override
    public Object apply(Object t) {
        ProtocolHandlerBase handler = this.context;
        Throwable exception = (Throwable) t;
        // The index only selects the method name logged with the cause: generateResponse for 0 and
        // verifyRequest otherwise. Callers get the same error either way.
        switch (this.index) {
            case 0:
                String name = handler.tag;
                AppLog.errorWithCause(name, "generateResponse", exception);
                ErrorCode code = ErrorCode.NONE;
                String msg = "SAK verification fail";
                ErrorWithCode error = new ErrorWithCode(msg, 408);
                Task task = Task.error(error);
                return task;
            default:
                String name2 = handler.tag;
                AppLog.errorWithCause(name2, "verifyRequest", exception);
                ErrorCode code2 = ErrorCode.NONE;
                String msg2 = "SAK verification fail";
                ErrorWithCode error2 = new ErrorWithCode(msg2, 408);
                Task task2 = Task.error(error2);
                return task2;
        }
    }
}
