package app.identity;

import app.util.AppLog;

/** Runs when a sent packet's advertising time is over: kind 0 a response, 1 an identity packet. */
public final class SendCompletion implements Runnable {
    public final IdentityResponder responder;
    public final int kind;

    public SendCompletion(IdentityResponder responder, int kind) {
        this.responder = responder;
        this.kind = kind;
    }

    @Override
    public void run() {
        IdentityResponder responder = this.responder;
        if (this.kind == 0) {
            AppLog.info("IdentityResponder", "onResponseSent", "page " + responder.pageIndex + "/" + responder.pageCount);
            new ResponseRunnable(responder, 0).run();
        } else {
            new ResponseRunnable(responder, 1).run();
        }
    }
}
