/*
 * Tracks one connection request to a peer through its stages: the command, peer channel, request
 * id and device type stay fixed, while flags, stage, exchanged messages, a session holder, a
 * pending call and an error code change as it proceeds. reset and cancel release the pending call
 * and session and clear the progress flags so the request can start over; setError turns a failure
 * into a numeric code.
 */
package app.mde.device;

import androidx.annotation.NonNull;

import app.util.AppLog;
import app.util.ErrorWithCode;
import observers.ConsumerObserver;
import app.state.BooleanStateHolder;
import app.resource.ResourceReleaser;
import app.options.ConnectionOptions;

import java.util.concurrent.TimeoutException;

public final class ConnectionRequest {
    public final Command command;
    public final PeerInfo channel;
    public final ConnectionOptions timer = new ConnectionOptions(1);
    public final int requestId;
    public final DeviceType device;
    public ConnectionStage stage = ConnectionStage.NONE;
    public Envelope localMessage;
    public Envelope remoteMessage;
    public BooleanStateHolder session;
    public ConsumerObserver pendingCall;

    public boolean prepared;
    public boolean authenticated;
    public boolean confirmed;
    public boolean dirty;
    public int errorCode;

    public ConnectionRequest(final Command command, final PeerInfo channel, final int requestId, final DeviceType device) {
        this.command = command;
        this.channel = channel;
        this.requestId = requestId;
        this.device = device;
    }

    /**
     * Leaves authenticated, stage, requestId and both messages as they are; only the preparation
     * flags, error code, timer fields, session and pending call are cleared.
     */
    public final void reset() {
        this.cancelPending();

        if (this.session != null) {
            this.session.release();
            this.session = null;
        }

        this.timer.statusInfo = null;
        this.timer.key = null;
        this.channel.rank = -1;
        this.prepared = false;
        this.confirmed = false;
        this.dirty = false;
        this.errorCode = 0;
    }

    /** Drops the request's pending call, session and timers. */
    public final void cancel() {
        reset();
    }

    public final void cancelPending() {
        if (this.pendingCall != null) {
            ResourceReleaser.release(this.pendingCall);
            this.pendingCall = null;
        }
    }

    /**
     * Keeps the previous code unless the throwable carries one; a carried 252 is stored as 205,
     * and a TimeoutException with no code yet gives 201. Example: ErrorWithCode with code 252
     * leaves errorCode at 205.
     */
    public final void setError(final Throwable throwable) {
        if (throwable instanceof ErrorWithCode) {
            this.errorCode = ((ErrorWithCode) throwable).code;
        }

        if (this.errorCode == 252) {
            this.errorCode = 205;
        }

        // Checked after the remap, so a timeout never overwrites a code that is already set.
        if (this.errorCode == 0 && throwable instanceof TimeoutException) {
            this.errorCode = 201;
        }

        final String msg = "code=" + this.errorCode + ", " + (throwable == null ? "" : throwable.getMessage());
        AppLog.debug("ConnectionRequest", "setError", msg);
    }

    @NonNull
    @Override
    public final String toString() {
        final StringBuilder builder = new StringBuilder().append(this.command);
        StringBuilder flags = new StringBuilder(16);

        if (this.prepared) {
            flags.append(" PREPARE");
        }
        if (this.authenticated) {
            flags.append(" AUTHENTICATED");
        }
        if (this.confirmed) {
            flags.append(" CONFIRMED");
        }
        if (this.stage != ConnectionStage.NONE) {
            flags.append(" ").append(this.stage);
        }

        return builder.append(flags.toString()).append(this.errorCode == 0 ? "" : ", errorCode=" + this.errorCode).toString();
    }
}
