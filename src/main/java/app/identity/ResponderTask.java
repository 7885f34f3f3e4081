package app.identity;

import app.functional.ErrorHandler;
import app.functional.ObjectConsumer;
import bluetooth.RestartSource;

/**
 * Handlers of the identity responder's streams: kind 0 lets request events pass while a
 * response runs, 1 restarts the response for an event, 2 restarts it when the response set
 * changed, 3 retries the identity packet when its timer fires.
 */
public final class ResponderTask implements ErrorHandler, ObjectConsumer {
    public final IdentityResponder responder;
    public final int kind;

    public ResponderTask(IdentityResponder responder, int kind) {
        this.responder = responder;
        this.kind = kind;
    }

    @Override
    public boolean test(Object event) {
        return this.responder.responseChannel.active;
    }

    @Override
    public void accept(Object value) {
        IdentityResponder responder = this.responder;
        switch (this.kind) {
            case 1:
                responder.handleStateChange((RestartSource) value, responder.pageCount, responder.pageIndex);
                return;
            case 2:
                if (responder.responseChannel.started) {
                    responder.handleStateChange(RestartSource.RESPONSE_HASH, responder.pageCount, responder.pageIndex);
                }
                return;
            default:
                responder.retryTimer = null;
                if (responder.responseChannel.active && !responder.sendLegacyIdentityPacket(responder.lastResponses, "[retry]")) {
                    responder.scheduleIdentityRetry();
                }
        }
    }
}
