package app.action;

import app.channel.TcpEndpoint;
import app.command.CommandCallback;
import app.device4.PrivacyMask;
import app.error.ErrorCode;
import app.mde.device.AuthState;
import app.numeric.AuthSession;
import app.protocol.AuthRequest;
import app.util.AppLog;
import java.io.Closeable;
import java.io.IOException;
import wifi.p2p.ResultConsumer;

/**
 * One authentication of a device, queued and run by the AuthRequestManager. It keeps the auth
 * session while it runs, the retry state, and the callback that gets the final AuthState.
 * run() cancels it.
 */
public final class ActionHandler implements CommandCallback {
    public final TcpEndpoint endpoint;
    public final AuthRequest authRequest;
    /** The device the authentication is for: the key of the request maps. */
    public final String deviceId;

    public ResultConsumer callback;
    public AuthSession session;
    public long startTime;
    public long timestamp;
    public int attempts;
    public int retryCount;
    public boolean deviceBonded;
    public boolean deviceReady = true;
    public boolean ignoreScreenState;
    public boolean useDefaultMode;
    public boolean screenOff;
    public boolean reportScreenOff;
    public boolean retryPending;
    public boolean enabled;
    public volatile boolean disposed;

    public ActionHandler(TcpEndpoint endpoint, AuthRequest authRequest) {
        this.endpoint = endpoint;
        this.authRequest = authRequest;
        this.deviceId = authRequest.command.deviceName;
    }

    /** Closes the running session; the handler may be queued again. */
    public void close() {
        AuthSession current = this.session;
        this.session = null;
        if (current instanceof Closeable) {
            try {
                ((Closeable) current).close();
            } catch (IOException e) {
                AppLog.error("AuthRequestAction", "close", e.toString());
            }
        }
    }

    /** Ends one run: the session is closed and the retry flags are cleared. */
    public void reset() {
        close();
        this.attempts++;
        this.retryPending = false;
    }

    /** Cancels the authentication: the session is closed and the callback gets CANCELED once. */
    public void cancel() {
        if (this.disposed) {
            return;
        }
        this.disposed = true;
        close();
        ResultConsumer cb = this.callback;
        this.callback = null;
        if (cb != null) {
            AuthState state = new AuthState();
            state.authResult = ErrorCode.CANCELED;
            cb.accept(state);
        }
    }

    @Override
    public void run() {
        cancel();
    }

    @Override
    public String toString() {
        return "AuthRequestAction[" + PrivacyMask.maskDeviceId(deviceId) + ", " + authRequest.authMethod + ", retry="
                + retryCount + ", attempts=" + attempts + (screenOff ? ", screenOff" : "") + "]";
    }
}
