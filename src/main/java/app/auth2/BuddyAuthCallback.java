/*
 * Error callback for BuddyAuthProvider: both methods log the incoming Throwable under the owner's
 * tag. accept only logs, while apply also returns V1.l_2.c holding an ErrorWithCode "buddy auth
 * fail " plus the message, with code 405.
 */
package app.auth2;

import app.error.ErrorCode;
import app.util.AppLog;
import app.util.ErrorWithCode;

public final class BuddyAuthCallback implements Y1.d, Y1.f_2 {

    public final BuddyAuthProvider owner;

    public BuddyAuthCallback(BuddyAuthProvider buddyAuthProvider) {
        this.owner = buddyAuthProvider;
    }

    @Override
    public void accept(Object obj) {
        // The cast is unchecked, so a non-Throwable argument throws ClassCastException.
        Throwable th = (Throwable) obj;
        AppLog.errorWithCause(this.owner.tag, "verifyBuddyDevice", th);
    }

    @Override
    public Object apply(Object obj) {
        Throwable th = (Throwable) obj;
        AppLog.errorWithCause(this.owner.tag, "verifyRequest", th);
        ErrorCode errorCode = ErrorCode.NONE;
        StringBuilder sb = new StringBuilder("buddy auth fail ");
        sb.append(th.getMessage());
        return V1.l_2.c(new ErrorWithCode(sb.toString(), (short) 405));
    }
}
