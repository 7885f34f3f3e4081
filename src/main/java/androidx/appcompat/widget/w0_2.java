package androidx.appcompat.widget;

import android.net.wifi.aware.WifiAwareSession;

import app.aware.AttachListener;
import app.channel.ChannelServerListener;
import app.connection.DispatchTask;
import app.error.ErrorCode;
import app.util.AppLog;
import app.wifi.aware.AwareSessionBase;
import app.wifi.aware.SessionState;

import java.nio.ByteBuffer;

import session.ChannelListener;

/**
 * A holder of one value K, read by its users. kind 0: a channel server's request listener whose
 * K is a {@link Handler}, which gets every received request (f) and sends error replies (h);
 * 8: a precomputed field value; 13: the Wi-Fi Aware attach callback of the session K; -1: a
 * reader over the byte buffer K (i skips bytes).
 */
public class w0_2 implements AttachListener, ChannelServerListener, ChannelListener, app.channel.ServerCallback, channel.ServerConfig {
    /** Handles the requests a server receives and answers failed ones. */
    public interface Handler {
        void f(Object peer, Object request);

        void h(Object callback, Object listener, ErrorCode code, String message);
    }

    public final int J;
    public Object K;

    public w0_2(int kind, Object value) {
        this.J = kind;
        this.K = value;
    }

    public w0_2(ByteBuffer buffer) {
        this(-1, buffer);
    }

    /** Moves the reader's buffer n bytes on. */
    public void i(int n) {
        ByteBuffer buffer = (ByteBuffer) K;
        buffer.position(buffer.position() + n);
    }

    /** A request received from peer. */
    public void f(Object peer, Object request) {
        ((Handler) K).f(peer, request);
    }

    /** Replies to the requester with an error code and message. */
    public void h(Object callback, Object listener, ErrorCode code, String message) {
        ((Handler) K).h(callback, listener, code, message);
    }

    /** The attach succeeded: the session publishes on it. */
    @Override
    public void onAttached(WifiAwareSession session) {
        new DispatchTask(10, this, session).run();
    }

    /** The attach failed: the session is reset and reports ATTACH_FAILURE. */
    @Override
    public void onFailure() {
        AwareSessionBase session = (AwareSessionBase) K;
        AppLog.error(session.logTag, "onAttachFailed", "attach failed");
        session.resetSession();
        session.stateEvents.emit(SessionState.ATTACH_FAILURE);
    }
}
