/*
 * Two deferred steps for IdentityResponder, chosen by kind: kind 0 decides whether a response
 * session has expired, and other kinds close the identity channel and either schedule another
 * retry or reset the send time.
 */
package app.identity;

import app.device2.LocalDeviceRepository;
import app.util.AppLog;

public final class ResponseRunnable implements Runnable {
    public final int kind;
    public final IdentityResponder responder;

    public ResponseRunnable(IdentityResponder responder, int kind) {
        this.kind = kind;
        this.responder = responder;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                IdentityResponder r = this.responder;
                // With && binding tighter than ||, the session expires on page 0 when either the
                // idle timeout has passed and responding is not suspended, or the screen is off
                // and the last responses are inactive for the screen-off state.
                if ((r.isIdleTimeoutElapsed() && !r.suspended || !r.screenOn && !r.lastResponses.isActive(false))
                        && r.pageIndex == 0) {
                    AppLog.info("IdentityResponder", "onContinueResponsePacket", "Expired");
                    ((app.hub.HubClient) r.hubClient).clear();
                    r.resetSession();
                    r.busySubject.emit(false);
                } else {
                    AppLog.info("IdentityResponder", "onContinueResponsePacket", "continue");
                }
                break;
            default:
                IdentityResponder owner = this.responder;
                // Resetting lastSendTime to 0 when responding has stopped clears the record of the
                // last send.
                owner.identityChannel.stop();
                if (owner.responseChannel.started) {
                    owner.scheduleIdentityRetry();
                } else {
                    owner.lastSendTime = 0L;
                }
                return;
        }
    }
}
