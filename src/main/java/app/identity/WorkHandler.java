/*
 * Runs queued work on a given Looper for one of three owners chosen by type: 0 drives a
 * BleAdvertiser, 1 a BleScanRepository, and any other type a SocialServiceSession. For the
 * advertiser, message 1 re-evaluates the pending payload and message 2 carries the LE on/off flag.
 * For the scanner, message 2 may switch Bluetooth on and message 3 brings the scan in line with
 * the wanted filter set. For the session, messages 1, 2 and 100 report connection results, and
 * each branch casts data to its owner, so type and data must match.
 */
package app.identity;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.HashSet;

import bluetooth.CommandKey;
import bluetooth.ScanFilterSet;
import bluetooth.ServiceState;
import broadcast.BroadcastManagerImpl;
import app.repository.AsyncSource;
import app.core.TaggedWrapper;
import app.state.BooleanStateHolder;
import observers.ConsumerObserver;
import social.util.ErrorReporter;
import app.resource.ResourceReleaser;
import session.SessionOwner;
import session.SessionProblem;
import session.SessionStateHandler;
import social.session.SocialServiceSession;
import session.VersionExchangeInfo;
import app.device3.BleStateRepository;
import app.device3.ScreenOnRepository;
import app.util.ActionConsumer;
import app.util.AppLog;

public final class WorkHandler extends Handler {
    public final int type;
    public final Object data;

    public WorkHandler(Object obj,
                       Looper looper,
                       int i) {
        super(looper);
        this.type = i;
        this.data = obj;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (this.type) {
            case 0:
                BleAdvertiser bleAdvertiser = (BleAdvertiser) this.data;
                int i = message.what;
                // Message 1 stops advertising when there is no pending payload and ignores a
                // payload equal to the active one. Otherwise a start or restart happens only while
                // LE is on.
                if (i == 1) {
                    boolean z;
                    synchronized (bleAdvertiser.payloadLock) {
                        z = bleAdvertiser.pendingPayload == null;
                    }
                    if (z) {
                        bleAdvertiser.tryStop();
                        return;
                    }
                    // The payload is read again under the lock because it may have changed after
                    // the first check.
                    synchronized (bleAdvertiser.payloadLock) {
                        CommandKey commandKey = bleAdvertiser.pendingPayload;
                        z = commandKey == null || commandKey.equals(bleAdvertiser.activePayload);
                    }
                    if (z) {
                        AppLog.info(bleAdvertiser.tag, "isAdvDataUpdated", "ignore duplicated");
                        return;
                    } else if (!bleAdvertiser.bleOn) {
                        AppLog.info(bleAdvertiser.tag, "handleAdvMessage", "wait for LE ON");
                        return;
                    } else {
                        bleAdvertiser.tryUpdate();
                        return;
                    }
                } else if (i == 2) {
                    Object obj2 = message.obj;
                    bleAdvertiser.bleOn = (Boolean) obj2;
                    // On LE on, the advertiser is created if missing and message 1 is posted with
                    // no delay, replacing any queued one.
                    if (((Boolean) obj2).booleanValue()) {
                        AppLog.info(bleAdvertiser.tag, "handleAdvMessage", "LE ON schedule again");
                        if (bleAdvertiser.advertiser == null) {
                            if (bleAdvertiser.adapter == null) {
                                bleAdvertiser.adapter = bleAdvertiser.platform.getBluetoothAdapter();
                            }
                            BluetoothAdapter bluetoothAdapter = bleAdvertiser.adapter;
                            bleAdvertiser.advertiser = bluetoothAdapter != null ? bluetoothAdapter.getBluetoothLeAdvertiser() : null;
                        }
                        Handler handler = bleAdvertiser.handler;
                        handler.removeMessages(1);
                        handler.sendEmptyMessageDelayed(1, 0);
                        return;
                    }
                    // On LE off, the state is set straight to STOPPED instead of waiting for the
                    // stop callback, and the advertiser reference is dropped so that the next LE
                    // on fetches a new one.
                    AppLog.info(bleAdvertiser.tag, "handleAdvMessage", "LE OFF stop all");
                    bleAdvertiser.handler.removeMessages(1);
                    if (bleAdvertiser.advertiser != null) {
                        bleAdvertiser.stopAdvertiser();
                        bleAdvertiser.advertiser = null;
                        bleAdvertiser.state = ServiceState.STOPPED;
                        return;
                    }
                    return;
                } else {
                    return;
                }
            case 1:
                BleScanRepository bleScanRepository = (BleScanRepository) this.data;
                Handler handler2 = bleScanRepository.handler;
                AsyncSource connectionMonitor = bleScanRepository.settings;
                int i2 = message.what;
                // Message 2 switches Bluetooth on only when some scan is wanted, hasBleFeature is
                // false and BLE is off; any pending disposable is released and cleared first.
                if (i2 == 2) {
                    if (bleScanRepository.computeScanType() != ScanFilterSet.NONE && !((BleStateRepository) connectionMonitor).hasBleFeature() && !((BleStateRepository) connectionMonitor).bleEnabled) {
                        AppLog.info("BleScanRepository", "handleBleScanWorkMessage", "ENABLE_BLE");
                        BleStateRepository bluetoothStateMonitor = (BleStateRepository) connectionMonitor;
                        ConsumerObserver disposable = bluetoothStateMonitor.pendingDisposable;
                        if (disposable != null) {
                            ResourceReleaser.release(disposable);
                            bluetoothStateMonitor.pendingDisposable = null;
                        }
                        bluetoothStateMonitor.setBluetoothEnabled(true);
                        return;
                    }
                    return;
                } else if (i2 != 3) {
                    return;
                } else {
                    // Message 3 keeps at least 100 ms after lastStopTime. For example, 30 ms
                    // elapsed gives a 70 ms delay and a re-post of message 3, while 150 ms elapsed
                    // proceeds at once.
                    long elapsed = SystemClock.elapsedRealtime() - bleScanRepository.lastStopTime;
                    long j2;
                    if (elapsed > 100L) {
                        j2 = 0L;
                    } else {
                        j2 = 100L - elapsed;
                    }
                    if (j2 > 0) {
                        AppLog.info("BleScanRepository", "handleBleScanWorkMessage", "try " + j2 + "ms later");
                        handler2.removeMessages(3);
                        handler2.sendEmptyMessageDelayed(3, j2);
                        return;
                    }
                    ScanFilterSet desiredType = bleScanRepository.computeScanType();
                    boolean screenOn = ((ScreenOnRepository) bleScanRepository.resources).active;
                    String str = screenOn ? "screenOn" : "screenOff";
                    // There are three outcomes: nothing wanted stops the scan; no scan running
                    // starts one if BLE is on; a running scan whose filter set or screen state
                    // differs is stopped and message 3 is posted again.
                    if (desiredType == ScanFilterSet.NONE) {
                        AppLog.info("BleScanRepository", "updateBleScan", str.concat(" stop"));
                        bleScanRepository.stopBleScan();
                        return;
                    } else if (bleScanRepository.currentScanType == ScanFilterSet.NONE) {
                        BleScanRepository bleScanRepository2 = (BleScanRepository) this.data;
                        bleScanRepository2.scanRequested = screenOn;
                        if (((BleStateRepository) bleScanRepository2.settings).bleEnabled) {
                            AppLog.info("BleScanRepository", "updateBleScan", str + " new " + desiredType);
                            BleScanRepository repository5 = (BleScanRepository) this.data;
                            BleOffloadingScanner nanoFrameworkManager = repository5.nanoScanner;
                            // started guards against a second start while a scan is already
                            // running.
                            if (repository5.started) {
                                AppLog.debug("BleScanRepository", "startBleScan", "startBleScan - already started");
                                return;
                            }
                            repository5.started = true;
                            repository5.currentScanType = desiredType;
                            // The offloading scanner is used only when its nano app is available,
                            // the screen is off and the set is not ALL; otherwise resultSink
                            // scans. For example, screen off with a narrower set and the nano app
                            // present uses the offloader.
                            if (!nanoFrameworkManager.nanoAppAvailable || screenOn || desiredType == ScanFilterSet.ALL) {
                                repository5.scanner = repository5.resultSink;
                            } else {
                                repository5.scanner = nanoFrameworkManager;
                            }
                            // lastStopTime is also stamped at start, so a message 3 arriving
                            // within 100 ms of a start is delayed by the throttle above.
                            repository5.lastStopTime = SystemClock.elapsedRealtime();
                            repository5.scanner.sendCommand(desiredType, screenOn, new ActionConsumer(5, repository5));
                            return;
                        }
                        AppLog.info("BleScanRepository", "updateBleScan", str + " new " + desiredType + ", wait for BLE on");
                        return;
                    } else {
                        // The same filter set with the same screen state leaves the running scan
                        // untouched.
                        if (bleScanRepository.currentScanType == desiredType && bleScanRepository.scanRequested == screenOn) {
                            AppLog.info("BleScanRepository", "updateBleScan", str + " same. keep current " + desiredType);
                            return;
                        }
                        AppLog.info("BleScanRepository", "updateBleScan", str + " updated " + desiredType + ". stop previous");
                        bleScanRepository.stopBleScan();
                        // The restart is posted only while BLE is on; otherwise the scan stays
                        // stopped until a later message 3.
                        if (((BleStateRepository) connectionMonitor).bleEnabled) {
                            handler2.removeMessages(3);
                            handler2.sendEmptyMessageDelayed(3, 0);
                            return;
                        }
                        return;
                    }
                }
            default:
                Message copiedMsg = Message.obtain(message);
                int i3 = copiedMsg.what;
                if (i3 != 1) {
                    if (i3 == 2) {
                        int arg1 = copiedMsg.arg1;
                        SessionOwner target = ((SocialServiceSession) this.data).owner;
                        if (target != null) {
                            TaggedWrapper taggedWrapper = (TaggedWrapper) target;
                            // An arg1 of 0 is passed on as -1, and other values pass unchanged.
                            int notiVal = arg1 == 0 ? -1 : arg1;
                            ((BooleanStateHolder) ((BroadcastManagerImpl) taggedWrapper.target).connectedState).setValue(notiVal);
                        }
                    } else if (i3 == 100) {
                        ((SocialServiceSession) this.data).reportProblem(7);
                    }
                } else if (((SocialServiceSession) this.data).owner != null) {
                    // Message 1 picks a SessionProblem. No version info, or none of connected,
                    // sessionReady and attached, means the agent is not available. When both
                    // connected and sessionReady are set, the SES id and version are checked; if
                    // that passes and attached is set, the SA pair is checked, and a clean result
                    // is NO_PROBLEM.
                    SessionStateHandler manager = ((SocialServiceSession) this.data).stateHandler;
                    VersionExchangeInfo exchangeInfo = manager.versionInfo;
                    SessionProblem problem;
                    if (exchangeInfo == null) {
                        problem = SessionProblem.CAUSE_AGENT_NOT_AVAILABLE;
                    } else if (manager.connected || manager.sessionReady || manager.attached) {
                        // A failed SES check keeps its problem and skips the SA check; the
                        // assignment inside the condition runs only when both connected and
                        // sessionReady are true.
                        if (!manager.connected || !manager.sessionReady || (problem = SessionStateHandler.checkCause("SES", exchangeInfo.sesId, exchangeInfo.sesVersion)) == SessionProblem.NO_PROBLEM) {
                            if (manager.attached) {
                                problem = SessionStateHandler.checkCause("SA", exchangeInfo.saId, exchangeInfo.saVersion);
                            } else {
                                problem = SessionProblem.NO_PROBLEM;
                            }
                        }
                    } else {
                        problem = SessionProblem.CAUSE_AGENT_NOT_AVAILABLE;
                    }
                    // Any result other than NO_PROBLEM is passed to reportProblem with its code.
                    if (problem == SessionProblem.NO_PROBLEM) {
                        // Builds a version for each service name, defaulting to 1 when the version
                        // map lacks the name. allUpToDate stays true only when every version is 0,
                        // which includes the case of no names at all.
                        HashMap result = new HashMap();
                        boolean allUpToDate = true;
                        for (String serviceName : (HashSet<String>) ((SocialServiceSession) this.data).serviceNames) {
                            SocialServiceSession serviceSession = (SocialServiceSession) this.data;
                            VersionExchangeInfo exchangeInfo2 = serviceSession.versionInfo;
                            if (exchangeInfo2 == null) {
                                ErrorReporter.e("SeMobileServiceSession", "getVersionExchangeInfoOnSession: mVersionExchangeInfo is null");
                                // Falls back to the state handler's version info when the session
                                // has none.
                                exchangeInfo2 = serviceSession.stateHandler.versionInfo;
                            }
                            VersionExchangeInfo versionInfo = exchangeInfo2;
                            int zVersion = 1;
                            HashMap versionMap = versionInfo.versions;
                            if (versionMap.containsKey(serviceName)) {
                                zVersion = (Integer) versionMap.get(serviceName);
                            }
                            result.put(serviceName, zVersion);
                            if (zVersion != 0) {
                                allUpToDate = false;
                            }
                        }
                        synchronized (this) {
                            final TaggedWrapper session7 = (TaggedWrapper) ((SocialServiceSession) this.data).owner;
                            AppLog.info("SocialServiceRepository", "create", "onSuccess connected=" + allUpToDate);
                            final BooleanStateHolder mLiveData = (BooleanStateHolder) ((BroadcastManagerImpl) session7.target).connectedState;
                            // The connected state is set to 0 whatever allUpToDate holds; the flag
                            // is only logged.
                            mLiveData.setValue(0);
                        }
                        return;
                    }
                    ((SocialServiceSession) this.data).reportProblem(problem.code);
                    return;
                }

                return;
        }
    }
}
