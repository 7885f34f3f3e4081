/*
 * Callbacks for IdentityResponder whose behaviour is chosen by kind: kind 1 handles restart
 * requests, other kinds take new identity sets, run resends on a schedule and test filters on
 * whether responding is active. Every path reads or changes the responder's shared state, mainly
 * responseChannel, lastResponses and requestListener.
 */
package app.identity;

import app.functional.ActionCallback;
import app.functional.ErrorHandler;
import app.functional.ObjectConsumer;
import app.mde.device.IdentitySet;
import app.util.AppLog;
import bluetooth.RestartSource;

public final class ResponderCallback implements ErrorHandler, ObjectConsumer, ActionCallback {
    public final IdentityResponder responder;
    public final int kind;

    public ResponderCallback(IdentityResponder responder, int kind) {
        this.kind = kind;
        this.responder = responder;
    }

    @Override
    public void accept(Object value) {
        switch (this.kind) {
            case 1:
                RestartSource source = (RestartSource) value;
                boolean needRestart = true;
                IdentityResponder responder = this.responder;
                // A visibility change wipes the request tracking. Responding then restarts only if
                // the last responses are still active for the current screen state; any other
                // source always restarts.
                if (source == RestartSource.VISIBILITY) {
                    RequestPacketListener state = responder.requestListener;
                    state.lastRequestTime = 0L;
                    state.lastCapabilityTime = 0L;
                    state.requesters.clear();
                    state.monitorStart = 0L;
                    state.monitorLast = 0L;
                    state.monitorElapsed = 0L;
                    needRestart = responder.lastResponses.isActive(responder.screenOn);
                }

                AppLog.info("IdentityResponder", "listenRestartResponding", "source: " + source + ", needRestart=" + needRestart);
                // The channel is stopped in every case, even when no restart follows.
                responder.responseChannel.stop();
                if (needRestart) {
                    responder.handleStateChange(source, responder.pageCount, responder.pageIndex);
                }
                return;

            default:
                IdentitySet packet = (IdentitySet) value;
                IdentityResponder target = this.responder;
                // A restart happens only while responding is running and the new set differs from
                // lastResponses; without the started check, an idle responder would be started by
                // incoming data.
                if (target.responseChannel.started) {
                    if (!target.lastResponses.equals(packet)) {
                        target.handleStateChange(RestartSource.REQUESTER, target.pageCount, target.pageIndex);
                    }
                }
                // The busy state is sent for every set, changed or not.
                target.busySubject.emit(packet.isActive(target.screenOn));
        }
    }

    @Override
    public void run() {
        IdentityResponder responder = this.responder;
        // Retries only while responding, before the idle timeout has passed and when the legacy
        // send reports failure.
        if (responder.responseChannel.started &&
                !responder.isIdleTimeoutElapsed() &&
                !responder.sendLegacyIdentityPacket(responder.lastResponses, "[scheduled]")) {
            responder.scheduleIdentityRetry();
        }
    }

    @Override
    public boolean test(Object source) {
        RestartSource restartSource = (RestartSource) source;
        // Passes events only while the response channel is started; the source value plays no part
        // in the result.
        return this.responder.responseChannel.started;
    }
}
