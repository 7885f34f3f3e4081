/*
 * Groups small callbacks for connection and discovery flows in one class. The type code fixed at
 * construction picks the branch inside apply, accept and test, so each caller must use the method
 * that matches the code it chose. In accept, type 0 acts as a global error handler. In apply, type
 * 2 throws ErrorWithCode, which is one of the exception classes that handler only logs. c always
 * returns TRUE and onStatus ignores its arguments.
 */
package app.util;

import e2.t_2;

import app.config.TimeoutConfig;
import app.connection.StatusListener;
import app.discovery.DiscoveredPeer;
import app.error.ErrorCode;
import app.mde.device.AwareEndpoint;
import app.mde.device.Command;
import app.mde.device.Decision;
import app.mde.device.MessageKind;
import app.mde.device.P2pInfo;
import app.mde.device.PeerInfo;
import app.mde.device.VisibilityLevel;
import app.listener.ConnectionListener;
import app.nsd.NsdState;

import java.io.IOException;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public final class CallbackAdapter implements Y1.d, Y1.f_2, Y1.e_2, Y1.g_2, StatusListener {

    public final int type;

    @Override
    public final Object c(Object obj, Object obj2, Object obj3) {
        // Ignores all three arguments.
        return Boolean.TRUE;
    }

    @Override
    public final Object apply(Object obj) {
        // Codes with no case in apply fall to the default, which unwraps a ConnectionListener
        // payload as a DiscoveredPeer.
        switch (this.type) {
            case 1:
                TimeoutConfig config = TimeoutConfig.RETRY_DELAY;
                long delay = config.delay;
                TimeUnit unit = config.unit;
                int bufferSize = V1.b_2.J;
                V1.k_2 scheduler = s2.f_2.b;
                Objects.requireNonNull(unit, "unit is null");
                Objects.requireNonNull(scheduler, "scheduler is null");
                // A negative delay is clamped to zero, and the unit and scheduler are checked for
                // null before the object is built.
                return new t_2(Math.max(0L, delay), unit, scheduler);
            case 2:
                int result = ((Decision) obj).accepted;
                // Any accepted value other than 1 counts as a rejection and throws ErrorWithCode
                // with code 204 instead of returning.
                if (result != 1) {
                    ErrorCode errorCode = ErrorCode.NONE;
                    throw new ErrorWithCode("Receiver device rejected connection", 204);
                }
                return Boolean.TRUE;
            case 10:
                return Boolean.TRUE;
            case 16:
                return Boolean.TRUE;
            case 17:
                return Boolean.TRUE;
            default:
                ConnectionListener connection2 = (ConnectionListener) obj;
                return (DiscoveredPeer) connection2.payload;
        }
    }

    @Override
    public final void onStatus(int i, int i2, int i3) {
    }

    @Override
    public final void accept(Object obj) {
        switch (this.type) {
            case 0:
                Throwable th = (Throwable) obj;
                // A null throwable is ignored; when the current thread has no uncaught-exception
                // handler, an unlisted throwable is only logged.
                if (th != null) {
                    AppLog.errorWithCause("RxJavaErrorHandler", "initialize", th);
                    // expected pipeline errors are only logged, anything else goes to the thread's handler
                    if (!(th instanceof X1.g_2) && !(th instanceof SimpleNameException) && !(th instanceof ErrorWithCode) && !(th instanceof IOException) && !(th instanceof InterruptedException) && !(th instanceof IllegalStateException) && !(th instanceof NullPointerException) && !(th instanceof IllegalArgumentException)) {
                        Thread currentThread = Thread.currentThread();
                        Thread.UncaughtExceptionHandler uncaughtExceptionHandler = currentThread.getUncaughtExceptionHandler();
                        if (uncaughtExceptionHandler != null) {
                            uncaughtExceptionHandler.uncaughtException(currentThread, th);
                        }
                    }
                }
                return;
            case 11:
                AppLog.debug("ConnectionRequestUseCaseImpl", "connect", "complete. ret=" + ((Boolean) obj));
                return;
            case 25:
                AppLog.errorWithCause("DiscoveryResponseUseCaseImpl", "listenLocalDeviceChanged", (Throwable) obj);
                return;
            case 26:
                AppLog.info("DiscoveryResponseUseCaseImpl", "listenPhoneVisibility", "type: " + ((VisibilityLevel) obj));
                return;
            case 27:
                AppLog.errorWithCause("DiscoveryResponseUseCaseImpl", "listenPhoneVisibility", (Throwable) obj);
                return;
            default:
                // Every other code logs its argument as a BLE-state error, so the argument must be
                // a Throwable or the cast fails.
                AppLog.errorWithCause("DiscoveryResponseUseCaseImpl", "listenBleStateChanged", (Throwable) obj);
                return;
        }
    }

    @Override
    public final boolean test(Object obj) {
        // Codes not listed below reach the default, which passes only a Boolean false.
        switch (this.type) {
            case 4:
                return ((Boolean) obj).booleanValue();
            case 5:
                return ((Integer) obj).intValue() == 1;
            case 7:
                Command cmd = (Command) obj;
                int i = cmd.commandType;
                return i == 7 || i == 61;
            case 8:
                return ((Integer) obj).intValue() == 4;
            case 9:
                return ((AwareEndpoint) obj).isType(2);
            case 12:
                // Several codes share a test: 4 and 15 pass a Boolean true, 12 and 18 a P2pInfo
                // without clients, and 13 and 20 an endpoint of type 5.
                return !((P2pInfo) obj).hasClients();
            case 13:
                return ((AwareEndpoint) obj).isType(5);
            case 14:
                return ((Command) obj).commandType == 4;
            case 15:
                return ((Boolean) obj).booleanValue();
            case 18:
                return !((P2pInfo) obj).hasClients();
            case 19:
                return !((List) obj).isEmpty();
            case 20:
                return ((AwareEndpoint) obj).isType(5);
            case 21:
                return ((ConnectionListener) obj).kind == 1;
            case 23:
                ConnectionListener response = (ConnectionListener) obj;
                // Passes only when the listener's payload is a PeerInfo with a RESPONSE message
                // kind; any other payload class fails the cast.
                return ((PeerInfo) response.payload).messageKind == MessageKind.RESPONSE;
            case 24:
                return (NsdState) obj == NsdState.NSD_STATE_REGISTER_CHECK;
            default:
                return !((Boolean) obj).booleanValue();
        }
    }

    public CallbackAdapter(int i) {
        this.type = i;
    }
}
