/*
 * Runs one of four jobs chosen by kind: 0 handles a request message from a connection client, 1
 * finishes binding to the continuity command service, 2 logs an authentication outcome as a
 * certificate record, and any other value removes a stored token. Case 0 records the client's
 * reply messenger, then dispatches on the message's what to multicast commands, listen sessions, a
 * device command or a LAN transfer flag, answering through the messenger holder. Case 1 checks
 * whether the main controller runs. It registers a callback if it does and otherwise tries a cloud
 * sync, reporting through a CommandDispatchTask code.
 */
package app.discovery;

import api.base.BaseContract;
import app.action.ActionHandler;
import app.command.ActionCommandCommunicator;
import app.command.CommandCreator;
import app.command.ResourceReleaser;
import app.concurrent.DeviceUtil;
import app.concurrent.ExecutorUtil;
import app.concurrent.SdkLog;
import app.util.CallbackAdapter;
import app.connection.CallbackDispatcher;
import app.connection.DiscoveryResponseUseCase;
import app.connection.ListenCallback;
import app.connection.PendingRequest;
import app.connection.SamsungAccountRepository;
import app.connection.StatusListener;
import app.connection.TaskDispatcher;
import app.connection2.ConnectionManager;
import app.continuity.ContinuityCommand;
import app.continuity.ContinuityCommandProxy;
import continuity.ContinuityAdapter;
import continuity.SyncCloudCallbackStub;
import continuity.core.CommandDispatchTask;
import continuity.core.ServiceConnectionImpl;
import continuity.core.SharedState;
import app.error.ErrorCode;
import app.core.AttachAction;
import app.device.BleDevice;
import app.registry.DeviceRegistry;
import app.mde.device.ConnectionRequest;
import app.mde.device.DeviceType;
import app.mde.device.Envelope;
import app.mde.device.MessageKind;
import app.mde.device.PairingStatus;
import app.mde.device.PeerInfo;
import app.mde.device.TimedValue;
import secureprefs.EncryptedPrefs;
import app.device4.PrivacyMask;
import app.stream.EventStream;
import app.reactive.internal.Disposables;
import observers.CallbackObserver;
import observers.ConsumerObserver;
import source.MappedSource;
import schedulers.Threads;
import app.sources.DelaySource;
import app.options.ConnectionOptions;
import app.session.AppSessionManager;
import app.social.ContinuityCallback;
import app.state.Consumer2;
import app.text.StringUtils;
import app.algorithm.AlgorithmUtils;
import app.util.AppLog;
import app.util.ConnectionFilter;
import auth.AuthRequestManager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.samsung.android.mdx.kit.discovery.impl.viewImpl.DeviceConnectionService;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public final class MessageCommandTask implements Runnable {
    public final int kind;
    /**
     * Holds the object the job acts on: the service stub, the service connection, the auth manager
     * or the session manager, depending on kind.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    /**
     * The second argument is stored in fourth, and the third and fourth arguments go into second
     * and third, so callers must pass them in that order.
     */
    public MessageCommandTask(Object obj, Object obj2, Object obj3, Object obj4, int i) {
        this.kind = i;
        this.first = obj;
        this.fourth = obj2;
        this.second = obj3;
        this.third = obj4;
    }

    /**
     * Fixes kind to 3, which falls to the default branch and removes the token described by
     * envelope.
     */
    public MessageCommandTask(AppSessionManager appSessionManager, Envelope envelope, MessageKind messageKind, String str) {
        this.kind = 3;
        this.first = appSessionManager;
        this.second = envelope;
        this.third = messageKind;
        this.fourth = str;
    }

    @Override
    public final void run() {
        // i doubles as the mode-mismatch flag in case 2 and stays 0 elsewhere.
        int i = 0;
        PendingRequest listenSession = null;
        ContinuityCommand continuityCommand = null;
        switch (this.kind) {
            case 0: {
                RemoteServiceStub remoteServiceStub = (RemoteServiceStub) this.first;
                String str = (String) this.fourth;
                Message message = (Message) this.second;
                Messenger messenger = (Messenger) this.third;
                ConnectionManager connectionManager = ((DeviceConnectionService) remoteServiceStub.target).connectionManager;
                AttachAction taskHolder = connectionManager.messengerHolder;
                // The reply messenger is swapped under the primary lock, so later notifications
                // from the holder go to the most recent client.
                synchronized (taskHolder.primary) {
                    taskHolder.secondary = messenger;
                }
                int i2 = message.what;
                Object obj = message.obj;
                Bundle bundle = obj instanceof Bundle ? (Bundle) obj : null;
                // A message whose obj is not a Bundle fails with code 2 before any dispatch on
                // what.
                if (bundle == null) {
                    taskHolder.notifyRequestFailure(str, 2);
                } else {
                    switch (i2) {
                        case 5:
                        case 6: {
                            // seq_id defaults to -1, which is rejected with failure code 2 at the
                            // end of this case.
                            int i3 = bundle.getInt("seq_id", -1);
                            if (i3 != -1) {
                                ActionCommandCommunicator commandRegistry = (ActionCommandCommunicator) connectionManager.idGenerator;
                                HashMap map = commandRegistry.commandsById;
                                register: {
                                    int commandType;
                                    if (i2 == 5) {
                                        commandType = 41;
                                    } else {
                                        if (i2 != 6) {
                                            AppLog.error("ActionCommandCommunicatorImpl", "sendMulticastCommand", "unknown request " + i2);
                                            break register;
                                        }
                                        commandType = 42;
                                    }
                                    // Stopping a multicast first checks the start entry for the
                                    // same sequence; with seq 3 the start key is 3 + 656 = 659 and
                                    // the stop key is 3 + 672 = 675.
                                    if (commandType == 42) {
                                        // entry of the multicast start (41 << 4) for the same sequence
                                        ResourceReleaser resourceReleaser = (ResourceReleaser) map.get(i3 + 656);
                                        if (resourceReleaser != null) {
                                            HashMap map2 = resourceReleaser.states;
                                            TimedValue timedValue = (TimedValue) map2.get(str);
                                            // A caller with no record under the start entry counts
                                            // as unpublished, the same as one recorded as false.
                                            boolean zBooleanValue = timedValue != null ? ((Boolean) timedValue.value).booleanValue() : false;
                                            // The caller's start record is dropped whether or not
                                            // the stop goes ahead.
                                            map2.remove(str);
                                            // If the start was never published, only pruning is
                                            // done and no stop command is queued, yet the client
                                            // is still told the request succeeded.
                                            if (!zBooleanValue) {
                                                AppLog.debug("ActionCommandCommunicatorImpl", "sendMulticastCommand", "seq=" + i3 + " cancel before publishing. no need to process more");
                                                if (!map.isEmpty()) {
                                                    map.values().removeIf(new ConnectionFilter(10));
                                                }
                                                break register;
                                            }
                                        }
                                    }
                                    // Entries matching the filter are pruned before the lookup, so
                                    // a pruned key is recreated by computeIfAbsent below.
                                    if (!map.isEmpty()) {
                                        map.values().removeIf(new ConnectionFilter(10));
                                    }
                                    // The key puts the command type above four bits of sequence;
                                    // for example, type 41 and seq 3 give 659.
                                    int i4 = (commandType << 4) + i3;
                                    // One entry per key is created on demand by CommandCreator and
                                    // shared by every caller that uses that sequence and type.
                                    ResourceReleaser resourceReleaser2 = (ResourceReleaser) map.computeIfAbsent(i4, new CommandCreator(commandRegistry, i3, commandType));
                                    HashMap map3 = resourceReleaser2.states;
                                    Boolean boolFalse = Boolean.FALSE;
                                    long jLongValue = ((Long) resourceReleaser2.supplier.get()).longValue();
                                    // The caller is recorded as not yet published and stamped with
                                    // the supplier's current value. The key is then queued, and
                                    // the command is sent after MULTICAST_DELAY.
                                    map3.put(str, new TimedValue(jLongValue, boolFalse));
                                    commandRegistry.receiveRelay.d(i4);
                                }
                                // Success is reported whenever a valid seq_id was given, including
                                // when the stop was skipped.
                                taskHolder.notifyRequestSuccess(str);
                                break;
                            }
                            taskHolder.notifyRequestFailure(str, 2);
                            break;
                        }
                        case 7:
                        case 8:
                        case 9:
                            if (i2 == 7) {
                                SamsungAccountRepository listenHelper = connectionManager.connectionListener;
                                int i4 = bundle.getInt("resp_hash", 0);
                                // resp_hash defaults to 0 and timeoutSecs to 30 seconds.
                                int i5 = bundle.getInt("timeoutSecs", 30);
                                // The status listener is replaced before validation, so even a
                                // failed start reports through the current messenger holder.
                                listenHelper.listener = new CallbackDispatcher(13, taskHolder);
                                BaseContract sender = (BaseContract) listenHelper.target;
                                // A session needs a non-zero hash and a timeout above one second;
                                // a timeoutSecs of 1 or a resp_hash of 0 ends in status -1.
                                if (i4 != 0 && i5 > 1) {
                                    listenSession = new PendingRequest(i4, i5, sender);
                                }
                                if (listenSession == null) {
                                    AppLog.error("ConnectionListenHelper", "startListen", "fail to create");
                                    ((StatusListener) listenHelper.listener).onStatus(i4, -1, 0);
                                    break;
                                }
                                // The session is stored under the helper's lock before listening
                                // starts.
                                synchronized (listenHelper.lock) {
                                    listenHelper.state = listenSession;
                                }
                                AppLog.info("ConnectionListenHelper", "startListen", listenSession.toString());
                                ((DiscoveryResponseUseCase) listenHelper.helper).startListen(i4);
                                ListenCallback stopAction = new ListenCallback(listenHelper, listenSession, i4);
                                // Any observer already in the session's sender slot is disposed
                                // before the slot takes the new timeout observer.
                                ConsumerObserver oldTimeoutObserver = (ConsumerObserver) listenSession.sender;
                                if (oldTimeoutObserver != null) {
                                    Disposables.dispose(oldTimeoutObserver);
                                }
                                // After timeout seconds on the default threads, the timer runs
                                // stopAction through CallbackDispatcher kind 0.
                                DelaySource delaySource = DelaySource.timer(listenSession.timeout, TimeUnit.SECONDS, Threads.DEFAULT);
                                CallbackDispatcher timeoutAction = new CallbackDispatcher(0, stopAction);
                                ContinuityCallback timeoutErrorCallback = new ContinuityCallback(26);
                                ConsumerObserver timeoutObserver = new ConsumerObserver(0, timeoutErrorCallback, timeoutAction);
                                delaySource.subscribe(timeoutObserver);
                                listenSession.sender = timeoutObserver;
                                // The callback slot gets the same dispose-then-replace handling
                                // for the event observer.
                                CallbackObserver oldEventObserver = (CallbackObserver) listenSession.callback;
                                if (oldEventObserver != null) {
                                    Disposables.dispose(oldEventObserver);
                                }
                                // Events from the sender pass through CallbackAdapter(7) and feed the
                                // handler, which may also invoke stopAction.
                                h2.g_2 eventSource = ((ActionCommandCommunicator) listenSession.payload).createSendFlow();
                                CallbackAdapter eventFilter = new CallbackAdapter(7);
                                EventStream eventStream = new MappedSource(eventSource, eventFilter, 3);
                                TaskDispatcher eventHandler = new TaskDispatcher(0, listenSession, stopAction);
                                ContinuityCallback eventErrorCallback = new ContinuityCallback(26);
                                CallbackObserver eventObserver = new CallbackObserver(eventHandler, eventErrorCallback);
                                eventStream.subscribe(eventObserver);
                                // Status 1 is reported right after this, once both the timer and
                                // the event stream are subscribed.
                                listenSession.callback = eventObserver;
                                ((StatusListener) listenHelper.listener).onStatus(listenSession.requestHash, 1, 0);
                                break;
                            }
                            if (i2 == 8) {
                                // Stopping passes the hash with 0 as the second argument, and
                                // nothing is reported through the messenger holder for this
                                // request.
                                connectionManager.connectionListener.stopListen(bundle.getInt("resp_hash", 0), 0);
                                break;
                            }
                            if (i2 == 9) {
                                // The device is looked up by the client id; an unknown id is
                                // reported as a connection failure.
                                BleDevice bleDevice = ((ConnectionOptions) connectionManager.storage).findDevice(str);
                                if (bleDevice != null) {
                                    int i5 = bundle.getInt("code", 0);
                                    int i6 = bundle.getInt("resp_hash", 0);
                                    ActionCommandCommunicator commandRegistry2 = (ActionCommandCommunicator) connectionManager.idGenerator;
                                    int iNextId = commandRegistry2.nextRequestId();
                                    String str2 = bleDevice.address;
                                    // The payload is the low byte of code followed by the low 16
                                    // bits of resp_hash, big-endian: code 2 and hash 0x1234ABCD
                                    // give 0x02, 0xAB, 0xCD.
                                    byte[] bArr = {(byte) i5, (byte) ((i6 >> 8) & 255), (byte) (i6 & 255)};
                                    MessageKind messageKind = MessageKind.REQUEST;
                                    // A leftover command with the fresh id is stopped before the send uses it.
                                    commandRegistry2.removeCommandsById(messageKind, iNextId);
                                    // Command type 7 goes to the device's address under the fresh
                                    // id, with false as the last argument.
                                    commandRegistry2.sendCommand(messageKind, iNextId, str2, 7, bArr, false);
                                    taskHolder.notifyRequestSuccess(str);
                                    break;
                                }
                                taskHolder.notifyConnectionFailure(str);
                            }
                            break;
                        case 10: {
                            DeviceRegistry deviceRegistry = connectionManager.repository;
                            MessageKind messageKind2 = MessageKind.UNKNOWN;
                            PeerInfo requestById = ((AppSessionManager) deviceRegistry).findRequest(str);
                            if (requestById != null) {
                                int i7 = bundle.getInt("status", 0);
                                // A status of 0, including a missing key, is stored as 2; status 1
                                // is stored as 1; any other value is stored as 0.
                                int i8 = i7 != 0 ? i7 != 1 ? 0 : 1 : 2;
                                requestById.lanTransfer = i8;
                                AppLog.info("ConnectionViewModel", "setLanTransferStatus", requestById + ", status=" + i8);
                                taskHolder.notifyRequestSuccess(str);
                                break;
                            }
                            AppLog.error("ConnectionViewModel", "setLanTransferStatus", "NOT FOUND " + PrivacyMask.maskDeviceId(str));
                            taskHolder.notifyConnectionFailure(str);
                            break;
                        }
                        default:
                            // Unknown what values fail with code 1, distinct from code 2, which is
                            // used for a missing bundle or seq_id.
                            taskHolder.notifyRequestFailure(str, 1);
                            break;
                    }
                }
                break;
            }
            case 1: {
                ServiceConnectionImpl serviceConnectionImpl = (ServiceConnectionImpl) this.first;
                Object obj2 = this.fourth;
                Object obj3 = this.second;
                Object obj4 = this.third;
                // State 1 marks a rebind while already bound, so the new connection is unbound and
                // nothing else happens.
                if (serviceConnectionImpl.device.serviceState == 1) {
                    SdkLog.logWarning("ContinuityAdapterImpl", "onServiceConnected", "rebound case -> unbindService");
                    serviceConnectionImpl.device.unbindService((Context) obj2);
                } else {
                    IBinder iBinder = (IBinder) obj3;
                    if (iBinder != null) {
                        // A binder in the same process yields the command object directly;
                        // otherwise a proxy wraps the binder.
                        IInterface iInterface = iBinder.queryLocalInterface("com.samsung.android.mcf.continuity.interfaces.IContinuitySdkCommand");
                        if (iInterface != null && iInterface instanceof ContinuityCommand) {
                            continuityCommand = (ContinuityCommand) iInterface;
                        } else {
                            ContinuityCommandProxy continuityCommandProxy = new ContinuityCommandProxy();
                            continuityCommand = continuityCommandProxy;
                            continuityCommandProxy.remote = iBinder;
                        }
                    }
                    // A null binder leaves no command, so the service is unbound and code 5 is
                    // dispatched.
                    if (continuityCommand == null) {
                        SdkLog.logWarning("ContinuityAdapterImpl", "onServiceConnected", "null iContinuitySdkCommand");
                        serviceConnectionImpl.device.unbindService((Context) obj2);
                        ExecutorUtil.executeOnCallback(new CommandDispatchTask((AttachAction) obj4, 5));
                    } else {
                        // The shared state value is sent as arg1 in both the controller check and
                        // the sync request.
                        int i9 = SharedState.state.state;
                        ContinuityAdapter continuityAdapter = serviceConnectionImpl.device;
                        mainControllerCheck: {
                            try {
                                Message messageObtain = Message.obtain();
                                messageObtain.arg1 = i9;
                                messageObtain.what = 3002;
                                int watchState = DeviceUtil.cachedWatchState;
                                Bundle bundle2 = new Bundle();
                                // A zero result from the query with what 3002 means the main
                                // controller runs; a non-zero result or a remote or security
                                // exception falls through to the cloud sync path.
                                if (((ContinuityCommandProxy) continuityCommand).sendMessageWithResult(messageObtain, bundle2) != 0) {
                                    break mainControllerCheck;
                                }
                            } catch (RemoteException e) {
                                SdkLog.logWarning("ContinuityCommandManager", "isMainControllerStarted", "RemoteException " + e.getMessage());
                                break mainControllerCheck;
                            } catch (SecurityException e2) {
                                SdkLog.logWarning("ContinuityCommandManager", "isMainControllerStarted", "SecurityException " + e2.getMessage());
                                break mainControllerCheck;
                            }
                            // If callback registration fails, the method returns with no dispatch
                            // and the service state left unchanged.
                            if (!serviceConnectionImpl.device.registerCallback(i9, continuityCommand, (Context) obj2, (AttachAction) obj4)) {
                                return;
                            }
                            SdkLog.logInfo("ContinuityAdapterImpl", "onServiceConnected", "SERVICE_STATE_CONNECTED");
                            ContinuityAdapter continuityAdapter2 = serviceConnectionImpl.device;
                            continuityAdapter2.commandManager.sdkCommand = continuityCommand;
                            // State 3 is set only after the command is stored, and then code 1 is
                            // dispatched.
                            continuityAdapter2.serviceState = 3;
                            ExecutorUtil.executeOnCallback(new CommandDispatchTask((AttachAction) obj4, 1));
                            return;
                        }
                        SyncCloudCallbackStub syncCloudCallbackStub = new SyncCloudCallbackStub(continuityAdapter, (Context) obj2, (AttachAction) obj4, i9, continuityCommand);
                        syncCloud: {
                            // Cloud sync is tried only when the installed version code is at least
                            // 120000012; lower versions go straight to unbinding and code 7.
                            if (AlgorithmUtils.getVersionCode((Context) obj2) >= 120000012L) {
                                try {
                                    Message messageObtain2 = Message.obtain();
                                    messageObtain2.arg1 = i9;
                                    messageObtain2.what = 2019;
                                    int watchState2 = DeviceUtil.cachedWatchState;
                                    Bundle bundle3 = new Bundle();
                                    messageObtain2.obj = bundle3;
                                    // The callback stub travels in the bundle under KEY_CALLBACK,
                                    // and when the send succeeds this path returns without
                                    // unbinding.
                                    bundle3.putBinder("KEY_CALLBACK", syncCloudCallbackStub);
                                    // Only a zero result counts as a started sync; any other
                                    // result, like a RemoteException, leads to unbinding and code
                                    // 7.
                                    if (((ContinuityCommandProxy) continuityCommand).sendMessage(messageObtain2) != 0) {
                                        break syncCloud;
                                    }
                                } catch (RemoteException e3) {
                                    SdkLog.logWarning("ContinuityCommandManager", "syncCloud", "RemoteException " + e3.getMessage());
                                    break syncCloud;
                                }
                                SdkLog.logInfo("ContinuityAdapterImpl", "isMainControllerStarted", "main controller is not started -> try sync cloud");
                                return;
                            }
                        }
                        SdkLog.logWarning("ContinuityAdapterImpl", "isMainControllerStarted", "fail to try sync cloud");
                        continuityAdapter.unbindService((Context) obj2);
                        ExecutorUtil.executeOnCallback(new CommandDispatchTask((AttachAction) obj4, 7));
                    }
                }
                break;
            }
            case 2: {
                AuthRequestManager authRequestManager = (AuthRequestManager) this.first;
                ConnectionRequest connectionRequest = (ConnectionRequest) this.fourth;
                ActionHandler actionHandler = (ActionHandler) this.second;
                ErrorCode errorCode = (ErrorCode) this.third;
                Consumer2 consumer2 = authRequestManager.timing;
                DeviceType deviceType = actionHandler.authRequest.deviceType;
                int i10 = actionHandler.authRequest.mode;
                // The flag becomes 1 when the requested mode differs from the endpoint's mode.
                if (i10 != actionHandler.endpoint.mode) {
                    i = 1;
                }
                // Mode 0 gives G, 1 gives C, 2 gives H when enabled and L otherwise, 3 gives A, 4
                // gives E, and any other value gives NA.
                String str5 = i10 != 0 ? i10 != 1 ? i10 != 2 ? i10 != 3 ? i10 != 4 ? "NA" : "E" : "A" : actionHandler.enabled ? "H" : "L" : "C" : "G";
                String str6 = "NONE";
                // The method name follows the authMethod ordinal; ordinals 1 and 4 also depend on
                // the device type ordinal, and ordinals outside 0 to 4 keep NONE.
                switch (actionHandler.authRequest.authMethod.ordinal()) {
                    case 0:
                        str6 = "NONE";
                        break;
                    case 1:
                        int iOrdinal = deviceType.ordinal();
                        // Device type ordinal 2 gives MY_GCM, 3 gives BUDDY, 5 gives FA_GCM, and
                        // any other gives ACCOUNT.
                        str6 = iOrdinal != 2 ? iOrdinal != 3 ? iOrdinal != 5 ? "ACCOUNT" : "FA_GCM" : "BUDDY" : "MY_GCM";
                        break;
                    case 2:
                        str6 = "PIN";
                        break;
                    case 3:
                        str6 = "SAK";
                        break;
                    case 4:
                        int iOrdinal2 = deviceType.ordinal();
                        // Device type ordinal 2 gives MY_CBC, 5 gives FA_CBC, and any other gives
                        // TOKEN.
                        str6 = iOrdinal2 != 2 ? iOrdinal2 != 5 ? "TOKEN" : "FA_CBC" : "MY_CBC";
                        break;
                }
                // The pieces are the mode letter, "1," or "0," for the mismatch flag, and the
                // method name, logged with the numeric error code; for example, mode 2 with
                // enabled set, matching modes and method ordinal 2 supply H, 0, and PIN.
                consumer2.logCertificate(connectionRequest, StringUtils.concat(new StringBuilder().append(str5), i != 0 ? "1," : "0,", str6), errorCode.code);
                break;
            }
            default: {
                AppSessionManager appSessionManager = (AppSessionManager) this.first;
                Envelope envelope = (Envelope) this.second;
                MessageKind messageKind3 = (MessageKind) this.third;
                String str7 = (String) this.fourth;
                // The removal is logged before the preferences are checked, so the log appears
                // even when no preferences exist and nothing is removed.
                AppLog.info("TokenStorage", "removeToken", "removed " + envelope);
                SharedPreferences sharedPreferences = appSessionManager.getSharedPreferences();
                // Without preferences nothing is removed, not even the pairing property; otherwise
                // the stored key is the envelope type's tag, a comma, then the envelope text.
                if (sharedPreferences != null) {
                    ((EncryptedPrefs) sharedPreferences).edit().remove(envelope.type.tag + "," + envelope.text).apply();
                    // Only responses also clear the TOKEN pairing status for str7, through the
                    // session manager held in second.
                    if (messageKind3 == MessageKind.RESPONSE) {
                        ((AppSessionManager) appSessionManager.second).removeProperty(str7, PairingStatus.TOKEN);
                    }
                }
                break;
            }
        }
    }
}
