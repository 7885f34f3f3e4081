/*
 * Holds the state of one connection session with a peer: the command, channel, security context, a
 * cancel handle for the running work, status flags, attempt count and error code. Identity is
 * fixed at construction from the command id and device name, so replacing command later does not
 * move the session in a hash set or map. reset clears per-attempt state for a retry; close does
 * the same and then marks the session closed.
 */
package app.mde.device;

import androidx.annotation.NonNull;

import app.options.ConnectionOptions;
import disposables.Disposable;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

public final class ConnectionSession {
    public final int hash;
    public final ConnectionOptions timer = new ConnectionOptions(1);
    public final PeerInfo channel;

    public Command command;
    public AtomicReference<?> cancelHandle;
    public SecurityContext visibility;

    public boolean answered;
    public boolean authenticated;
    public boolean canceled;
    public boolean connected;
    public boolean ready;
    public boolean netDisabled;
    public boolean pending;
    public boolean retry;
    public boolean closed;

    public int errorCode;
    public int attempts;
    /** The options the session was accepted with. */
    public options.ConnectionOptionsBuilder.Options options;
    /** Response-side details copied over when a newer start replaces the stored session. */
    public Object details;
    /** The stored session took over a newer start. */
    public boolean refreshed;
    /** The connection waits until the network in use is free. */
    public boolean sequential;
    public boolean networkInUse;

    public ConnectionSession(final Command command, final PeerInfo channel, final SecurityContext vis) {
        this.command = command;
        this.channel = channel;
        this.visibility = vis;
        // Computed once; equals compares only this value, so sessions whose two key fields hash
        // alike are treated as one.
        this.hash = Objects.hash(command.commandId, command.deviceName);
    }

    /** Ends the session: pending work is dropped and it stays closed. */
    public final void close() {
        reset();
        this.closed = true;
    }

    /**
     * Clears the timer fields, marks the channel unranked with -1, disposes the running work and
     * drops answered, connected and canceled; authenticated, errorCode and attempts survive.
     */
    public final void reset() {
        this.timer.statusInfo = null;
        this.timer.key = null;
        this.channel.rank = -1;
        // Whatever is stored in cancelHandle must implement Disposable, since it is disposed
        // through that cast.
        if (this.cancelHandle != null) {
            ((Disposable) this.cancelHandle).dispose();
            this.cancelHandle = null;
        }
        this.answered = false;
        this.connected = false;
        this.canceled = false;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || ConnectionSession.class != o.getClass()) {
            return false;
        }

        final ConnectionSession other = (ConnectionSession)o;
        return this.hash == other.hash;
    }

    @Override
    public final int hashCode() {
        return this.hash;
    }

    @NonNull
    @Override
    public final String toString() {
        final StringBuilder builder = new StringBuilder()
            .append(this.command)
            .append(", ").append(this.channel.name);

        StringBuilder flags = new StringBuilder(48);

        // A set cancel handle is what marks the session as started.
        if (this.cancelHandle != null) {
            flags.append(" STARTED");
        }
        if (this.authenticated) {
            flags.append(" AUTHENTICATED");
        }
        if (this.netDisabled) {
            flags.append(" NET_DISABLED");
        }
        if (this.answered) {
            flags.append(" ANSWERED");
        }
        if (this.connected) {
            flags.append(" CONNECTED");
        }
        if (this.canceled) {
            flags.append(" CANCELED");
        }

        return builder.append(flags.toString()).append(this.errorCode == 0 ? "" : ", errorCode=" + this.errorCode).toString();
    }
}
