/*
 * Consumer whose mode selects one of three separate callbacks, each built from the two captured
 * objects. Mode 0 logs a cached NSD service event and posts it on the NsdDiscoveryRepository's
 * event bus inside a DispatchTask. Mode 1 copies a BLE device's extras into a captured Bundle
 * through a DiscoveryMessenger. Every other mode handles an AuthState result for an
 * AuthRequestManager: it takes the device's handler out of the active map, then either delivers
 * the result to the handler's callback, or decides whether to retry and after what delay. A
 * delivered result resets the handler and runs the queue; a retry resets it, re-queues it and
 * schedules a delayed run.
 */
package app.nsd;

import android.os.Bundle;
import android.os.SystemClock;

import java.util.function.Consumer;

import app.action.ActionHandler;
import app.mde.device.AuthState;
import app.mde.device.ConnectionType;
import app.mde.device.DeviceLinkState;
import app.mde.device.ObjectPair;
import app.util.AppLog;
import auth.AuthRequestManager;
import app.config.AppConfig;
import app.device.BleDevice;
import app.discovery.NsdServiceEvent;
import app.connection.DiscoveryEventHandler;
import app.connection.DispatchTask;
import app.channel.TcpEndpoint;
import app.error.ErrorCode;
import app.connection2.DiscoveryMessenger;
import app.protocol.AuthRequest;
import wifi.p2p.ResultConsumer;

public final class DiscoveryEventConsumer implements Consumer {
    /**
     * Picks the branch in accept; the casts of first, second and the argument only hold for the
     * types that branch expects, so a mismatch throws ClassCastException.
     */
    public final int mode;
    public final Object first;
    public final Object second;

    public DiscoveryEventConsumer(int i, Object first, Object second) {
        this.mode = i;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.mode) {
            case 0:
                NsdDiscoveryRepository nsdDiscoveryRepository = (NsdDiscoveryRepository) this.first;
                DiscoveryEventHandler discoveryEventHandler = (DiscoveryEventHandler) this.second;
                NsdServiceEvent nsdServiceEvent = (NsdServiceEvent) obj;
                AppLog.info("NsdDiscoveryRequestRepository", "addDevice", "cause[cached] " + nsdServiceEvent);
                nsdDiscoveryRepository.eventBus.postDiscovery(new DispatchTask(2, discoveryEventHandler, nsdServiceEvent));
                return;
            case 1:
                ((DiscoveryMessenger) this.first).putDeviceExtras((Bundle) this.second, (BleDevice) obj);
                return;
            default:
                AuthRequestManager authRequestManager = (AuthRequestManager) this.first;
                ActionHandler actionHandler = (ActionHandler) this.second;
                AuthState authState = (AuthState) obj;
                String str = actionHandler.deviceId;
                // The lookup uses the captured handler's deviceId, but the handler removed from
                // the active map is the one acted on below; if none is active for that id, the
                // result is dropped and only the queue is run.
                ActionHandler actionHandler2 = (ActionHandler) authRequestManager.active.remove(str);
                if (actionHandler2 == null) {
                    authRequestManager.runQueue();
                    return;
                }
                // A successful result goes to the callback unchanged, if one is set, and is never
                // retried.
                if (authState.authResult == ErrorCode.NONE) {
                    ResultConsumer resultConsumer = actionHandler2.callback;
                    if (resultConsumer != null) {
                        resultConsumer.accept(authState);
                    }
                    actionHandler2.reset();
                    authRequestManager.runQueue();
                    return;
                }
                Long noDelay;
                // Starts as no retry with zero delay; any path below that does not replace it ends
                // in failure delivery.
                ObjectPair objectPair = new ObjectPair(Boolean.FALSE, noDelay = 0L);
                int retryCount = actionHandler2.retryCount;
                AuthRequest authRequest = actionHandler2.authRequest;
                long elapsedRealtime = SystemClock.elapsedRealtime();
                // Retries stop once 10 attempts are counted or authRetryTimeout has expired since
                // startTime; either case leads to failure delivery.
                if (retryCount < 10 && !AppConfig.authRetryTimeout.isExpired(elapsedRealtime, actionHandler2.startTime)) {
                    if (actionHandler2.screenOff && AppConfig.screenOffTimeout.isExpired(elapsedRealtime, actionHandler2.startTime)) {
                        AppLog.error("AuthRequestManager", "processAuthFailed", "timeout in screen off");
                    } else if (authRequest.authResponseData.type != ConnectionType.LAN) {
                        ErrorCode errorCode = authState.authResult;
                        boolean notifyTimeout = errorCode == ErrorCode.NOTIFY_TIMEOUT;
                        // Incremented before the endpoint checks, so the count below includes this
                        // failure; a second non-notify-timeout failure in endpoint mode 1 gives
                        // retryCount 2 and sets useDefaultMode.
                        actionHandler2.retryCount++;
                        TcpEndpoint tcpEndpoint = actionHandler2.endpoint;
                        int endpointMode = tcpEndpoint.getMode();
                        // modes 0 and 5 leave the endpoint and the flag untouched
                        if (endpointMode != 0 && endpointMode != 5) {
                            // Disables the LAN path; a link state that came from received LAN info
                            // is replaced by EMPTY, and the received flag is cleared either way.
                            if (endpointMode == 2) {
                                tcpEndpoint.lanEnabled = false;
                                if (authRequest.lanInfoReceived) {
                                    authRequest.authResponseData.linkState = DeviceLinkState.EMPTY;
                                }
                                authRequest.lanInfoReceived = false;
                            } else if (endpointMode == 3) {
                                tcpEndpoint.directEnabled = false;
                                tcpEndpoint.directAttempts = 0;
                            } else if (endpointMode == 4) {
                                tcpEndpoint.bleEnabled = false;
                                tcpEndpoint.bleAttempts = 0;
                                authRequest.bleEnabled = false;
                            }
                            // In endpoint mode 1 a notify timeout sets useDefaultMode at once,
                            // while other errors wait for at least two counted attempts.
                            if (!notifyTimeout) {
                                if (actionHandler2.retryCount >= 2 && endpointMode == 1) {
                                    actionHandler2.useDefaultMode = true;
                                }
                            } else if (endpointMode == 1) {
                                actionHandler2.useDefaultMode = true;
                            }
                        }
                        // ordinals of the error codes that allow a retry
                        switch (errorCode.ordinal()) {
                            case 22:
                                // Resetting the count keeps this error from using up the
                                // 10-attempt limit, so only the authRetryTimeout check bounds
                                // these immediate retries.
                                actionHandler2.retryCount = 0;
                                objectPair = new ObjectPair(Boolean.TRUE, noDelay);
                                break;
                            case 37:
                            case 42:
                            case 43:
                                // The count already includes this failure: retryCount 3 (third
                                // failure) uses shortRetryDelay, retryCount 4 and above uses
                                // longRetryDelay.
                                long delay = (actionHandler2.retryCount <= 3 ? AppConfig.shortRetryDelay : AppConfig.longRetryDelay).getValue();
                                objectPair = new ObjectPair(Boolean.TRUE, delay);
                                break;
                            case 40:
                                long longDelay = AppConfig.longRetryDelay.getValue();
                                objectPair = new ObjectPair(Boolean.TRUE, longDelay);
                                break;
                            // Other error codes give up, even though the count and endpoint
                            // changes above have already been applied.
                            default:
                                break;
                        }
                    }
                } else {
                    AppLog.error("AuthRequestManager", "processAuthFailed", "max retry(" + actionHandler2.retryCount + ")");
                }
                if (!((Boolean) objectPair.first).booleanValue()) {
                    // A handler flagged as screen-off that should report it gets a fresh AuthState
                    // carrying DEVICE_SCREEN_OFF instead of the original failure.
                    if (actionHandler2.screenOff && actionHandler2.reportScreenOff) {
                        ErrorCode screenOffCode = ErrorCode.DEVICE_SCREEN_OFF;
                        AuthState authState2 = new AuthState();
                        authState2.authResult = screenOffCode;
                        authState = authState2;
                    }
                    ResultConsumer resultConsumer2 = actionHandler2.callback;
                    if (resultConsumer2 != null) {
                        resultConsumer2.accept(authState);
                    }
                    actionHandler2.reset();
                    authRequestManager.runQueue();
                    return;
                }
                // The handler is reset before re-queuing, and it is added to the queue before
                // scheduleRun receives the chosen delay.
                actionHandler2.reset();
                long longValue2 = ((Long) objectPair.second).longValue();
                AppLog.info("AuthRequestManager", "onReceiveAuthResult", "retry after " + longValue2 + "" + actionHandler2);
                authRequestManager.queue.add(actionHandler2);
                authRequestManager.scheduleRun(longValue2);
                return;
        }
    }
}
