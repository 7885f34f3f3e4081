/*
 * Packs a deferred action into a Runnable: the constructor stores a type code, a target and an
 * argument, and run() switches on the code, casts both objects to the types that branch needs and
 * performs the action. The branches cover connection logging and teardown, NSD discovery results,
 * delayed closing of a receiving session, stopping remote discovery, reacting to system and app
 * broadcasts, continuity service events, a read loop for a socket channel and Wi-Fi Aware
 * publishing. Callers must pair each code with the matching target and argument types, because a
 * mismatch fails with a ClassCastException only when run() executes.
 */
package app.connection;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.aware.WifiAwareSession;
import android.os.Message;
import android.os.Messenger;

import androidx.appcompat.widget.w0_2;

import com.google.protobuf.InvalidProtocolBufferException;
import com.samsung.android.mdx.kit.discovery.impl.viewImpl.DeviceConnectionService;
import com.samsung.android.mdx.kit.discovery.impl.viewImpl.DeviceDiscoveryService;
import com.samsung.android.mdx.kit.discovery.impl.viewImpl.DeviceDiscoverySystemReceiver;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;

import app.auth2.RequestDataWrapper;
import app.ble.SocketChannelServer;
import session.ChannelListener;
import app.channel.ActionCallback;
import app.concurrent.ExecutorUtil;
import app.concurrent.SdkLog;
import app.config.AppConfig;

import app.continuity.discovery.PhoneVisibilityRepository;
import app.core.AttachAction;
import app.device.proto.ServerMessage;
import app.device4.PrivacyMask;
import app.discovery.DeviceDiscoveryStub;
import app.discovery.RemoteServiceStub;
import app.listener.ConnectionListener;
import disposables.CompositeDisposable;
import app.mde.device.ConnectionRequest;
import app.mde.device.ConnectionSession;
import app.mde.device.MessageKind;
import app.mde.device.SessionMode;
import app.mde.device.VisibilityLevel;
import app.netutil.ServiceContainer;
import app.discovery.NsdServiceEvent;
import observers.ConsumerObserver;
import app.task.Task;
import app.reactive.TaskScheduler;
import app.registry.CommunicatorRegistry;
import app.resource.ResourceReleaser;
import app.scheduling.Schedulers;
import app.sharing.AwareTaskDispatcher;
import app.social.ContinuityCallback;
import app.social.ContinuityRequest;
import app.state.BooleanStateHolder;
import sources.DelayedTask;
import app.util.AppLog;
import app.wifi.aware.AwareAttachManager;
import app.wifi.aware.AwareResourceChecker;
import app.wifi.aware.AwarePublisher;
import app.wifi.aware.AwareSessionBase;
import app.wifi.aware.DiscoveryConfig;
import app.wifi.aware.SessionState;
import bluetooth.ExtendedCommunicator;
import continuity.SessionRegistry;
import continuity.RequestHandler;
import continuity.core.CommandDispatchTask;
import continuity.core.CommandManager;
import continuity.core.DiscoveryType;
import continuity.core.RegistryBase;
import continuity.core.ServiceConnectionImpl;
import continuity.core.ServiceHolder;

public final class DispatchTask implements Runnable {
    /**
     * Codes 0 to 10 have their own branches; any other value falls through to the Wi-Fi Aware
     * republish branch at the end.
     */
    public final int $type;
    public final Object target;
    public final Object argument;

    public DispatchTask(int $type, Object target, Object argument) {
        this.$type = $type;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        Object obj = this.argument;
        Object obj2 = this.target;
        switch (this.$type) {
            // Posted by ConnectionEventHandler3 after a successful connect; logs the request
            // through the manager's event bus with code 0.
            case 0:
                ConnectionRequestManager connectionManager2 = (ConnectionRequestManager) obj2;
                ConnectionRequest connectionRequest = (ConnectionRequest) obj;
                connectionManager2.eventBus.logConnectionError(connectionRequest, 0);
                return;
            // Logs a response session's result using the error code stored on the session itself.
            case 1:
                ConnectionResponseUseCase connectionManager = (ConnectionResponseUseCase) obj2;
                ConnectionSession connectionSession = (ConnectionSession) obj;
                connectionManager.wifiController.logConnectionResult(connectionSession, connectionSession.errorCode);
                return;
            case 2:
                DiscoveryEventHandler connectionHolder = (DiscoveryEventHandler) obj2;
                NsdServiceEvent nsdServiceEvent = (NsdServiceEvent) obj;
                // Wraps the NSD event as a "found" result before handing it to the discovery
                // handler.
                connectionHolder.accept(ConnectionListener.found(nsdServiceEvent));
                return;
            case 3:
                CommunicatorRegistry communicatorRegistry = (CommunicatorRegistry) obj2;
                ExtendedCommunicator extendedCommunicator = (ExtendedCommunicator) obj;
                // Drops one communicator from the registry; the argument must be the same object
                // that was added.
                communicatorRegistry.communicators.remove(extendedCommunicator);
                return;
            case 4:
                RemoteServiceStub remoteServiceStub = (RemoteServiceStub) obj2;
                String[] strArr = (String[]) obj;
                app.connection2.ConnectionManager coordinator = ((DeviceConnectionService) remoteServiceStub.target).connectionManager;
                // The argument array carries the command id as text in slot 0 and the device id in
                // slot 1; a non-numeric id makes parseInt throw NumberFormatException before any
                // lookup.
                int parseInt = Integer.parseInt(strArr[0]);
                String str = strArr[1];
                ConnectionResponseUseCase connectionManager3 = coordinator.deviceRegistry;
                ConnectionSession findConnection = connectionManager3.findConnection(str, parseInt);
                if (findConnection == null) {
                    AppLog.error("ConnectionResponseUseCaseImpl", "closeReceiving", "not found " + PrivacyMask.maskDeviceId(str) + ", cmdId: " + parseInt);
                    return;
                }
                // A session whose channel already completed is removed at once; otherwise removal
                // waits for RECEIVE_CLOSE_DELAY.
                if (findConnection.channel.isCompleted()) {
                    connectionManager3.removeConnection(findConnection);
                    return;
                }
                CompositeDisposable disposables = connectionManager3.disposables;
                AppConfig appConfig = AppConfig.RECEIVE_CLOSE_DELAY;
                long j = appConfig.amount;
                TimeUnit timeUnit = appConfig.unit;
                TaskScheduler scheduler = Schedulers.scheduler;
                // With no scheduler set, the branch throws before any timer is built, so no
                // delayed close is queued.
                if (scheduler == null) {
                    throw new NullPointerException("scheduler == null");
                }
                // When the timer fires, L2capConnectTask.run() looks the session up again by
                // device id and command id and removes it only if it is still there, so a session
                // removed during the delay is skipped. The observer joins the use case's
                // disposables, tying the pending close to that container.
                DelayedTask delayedTask = DelayedTask.timer(j, timeUnit, scheduler);
                L2capConnectTask l2capConnectTask = new L2capConnectTask(parseInt, connectionManager3, str);
                ContinuityCallback closeCallback = new ContinuityCallback(26);
                ConsumerObserver consumerObserver = new ConsumerObserver(0, closeCallback, l2capConnectTask);
                delayedTask.subscribe(consumerObserver);
                disposables.add(consumerObserver);
                return;
            case 5:
                DeviceDiscoveryStub deviceDiscoveryStub = (DeviceDiscoveryStub) obj2;
                Messenger messenger = (Messenger) obj;
                DeviceDiscoveryService deviceDiscoveryService = deviceDiscoveryStub.service;
                // Without a view model there is nothing to stop, so the branch logs and returns
                // before touching the messenger or callbacks.
                if (deviceDiscoveryService.viewModel == null) {
                    AppLog.error("DeviceDiscoveryService", "stopDiscovery", "mDeviceDiscoveryServiceViewModel == null");
                    return;
                }
                AppLog.info("DeviceDiscoveryService", "stopDiscovery", "hashCode: " + Integer.toHexString(deviceDiscoveryService.hashCode()));
                try {
                    deviceDiscoveryService.messenger = null;
                    // A failure to unregister the remote callback is only logged; stopDiscovery()
                    // still runs afterwards.
                    deviceDiscoveryService.callbacks.unregister(DeviceDiscoveryStub.asInterface(messenger.getBinder()));
                } catch (Exception e) {
                    AppLog.errorWithCause("DeviceDiscoveryService", "unRegisterRemoteCallback", e);
                }
                deviceDiscoveryService.viewModel.stopDiscovery();
                return;
            case 6:
                ServiceContainer serviceContainer = (ServiceContainer) obj2;
                Intent intent = (Intent) obj;
                int i2 = DeviceDiscoverySystemReceiver.NO_REASON;
                String action = intent.getAction();
                // Broadcasts without an action are ignored; every other branch reads the
                // visibility repository first.
                if (action != null) {
                    PhoneVisibilityRepository repository = serviceContainer.getCallbackSender();
                    switch (action) {
                        case "com.samsung.android.sharelive.PACKAGE_REPLACED":
                        case "com.samsung.android.allshare.service.fileshare.PACKAGE_REPLACED":
                        case "com.samsung.android.aware.service.PACKAGE_REPLACED":
                            // Any of the three package-replaced actions reloads the package
                            // metadata on the dispatcher and then emits TRUE on its secondary
                            // state holder, so listeners react only after the metadata is
                            // refreshed.
                            AwareTaskDispatcher awareTaskDispatcher = serviceContainer.getThreadPool();
                            awareTaskDispatcher.tertiary = awareTaskDispatcher.getPackageMetaData();
                            ((BooleanStateHolder) awareTaskDispatcher.secondary).emit(Boolean.TRUE);
                            return;
                        case "com.samsung.android.sharelive.PRIVACY_AGREED":
                            String stringExtra = intent.getStringExtra("privacy_value");
                            // A missing privacy value is stored as an empty string rather than
                            // null.
                            repository.updatePrivateNumber(stringExtra == null ? "" : stringExtra);
                            return;
                        case "com.samsung.android.sharelive.DEVICE_VISIBILITY":
                            // When feature 4096 is reported, device_visibility_type maps 1 to
                            // MY_DEVICE_ONLY, 2 to CONTACTS_ONLY and 3 to EVERYONE; any other
                            // value, including -1 when the extra is absent, maps to NO_ONE.
                            if (serviceContainer.getThreadPool().hasFeature(4096)) {
                                int visibilityType = intent.getIntExtra("device_visibility_type", -1);
                                repository.updateVisibilityType(SessionMode.APPLICATION,
                                        visibilityType == 1 ? VisibilityLevel.MY_DEVICE_ONLY
                                                : visibilityType == 2 ? VisibilityLevel.CONTACTS_ONLY
                                                : visibilityType == 3 ? VisibilityLevel.EVERYONE
                                                : VisibilityLevel.NO_ONE);
                            } else {
                                // Otherwise an absent device_visibility (-1) keeps the stored
                                // level from loadVisibilityType(); any other value is resolved
                                // with the scan_my_device_visibility_off flag, supplied through a
                                // lambda.
                                int intExtra = intent.getIntExtra("device_visibility", -1);
                                boolean booleanExtra = intent.getBooleanExtra("scan_my_device_visibility_off", false);
                                repository.updateVisibilityType(SessionMode.APPLICATION, intExtra == -1 ? repository.loadVisibilityType() : repository.resolveVisibility(intExtra, () -> Boolean.valueOf(booleanExtra)));
                            }
                            // After visibility, the receiver feature bytes and the
                            // protocolx_discovery flag are stored before the discovery check, so
                            // the check and the job 1 it may schedule see the new values.
                            repository.updateReceiverFeature(intent.getByteArrayExtra("feature"));
                            boolean booleanExtra2 = intent.getBooleanExtra("protocolx_discovery", false);
                            ((app.wifi.aware.AwareResourceChecker) serviceContainer.getAwareResourceChecker()).setDiscovery(MessageKind.RESPONSE, booleanExtra2);
                            if (DeviceDiscoverySystemReceiver.isDiscoveryAllowed(repository, serviceContainer)) {
                                DeviceDiscoverySystemReceiver.scheduleJob(1, serviceContainer.getAppContext(), null);
                            }
                            PendingRequest dispatcher = serviceContainer.getDispatcher();
                            int intExtra2 = intent.getIntExtra("media", -1);
                            PendingRequest mediaRepository = dispatcher;
                            // The media extra replaces requestHash only when it differs, and then
                            // callback is cleared and timeout set to -1. With a stored 5 and an
                            // extra of 7 the log reads "[5] to [7]" and requestHash becomes 7; an
                            // absent extra counts as -1 and also triggers the reset.
                            if (mediaRepository.requestHash != intExtra2) {
                                AppLog.info("MediaRepository", "setCodecCapability", "update app codec [" + mediaRepository.requestHash + "] to [" + intExtra2 + "]");
                                mediaRepository.callback = null;
                                mediaRepository.timeout = -1;
                                mediaRepository.requestHash = intExtra2;
                                return;
                            }
                            return;
                        case "com.samsung.android.mcfds.mydevice.CHANGE_SETTINGS_REQUEST":
                            // Schedules job 6 and passes the APP_DEVICE_ID extra, which may be
                            // null.
                            DeviceDiscoverySystemReceiver.scheduleJob(6, serviceContainer.getAppContext(), intent.getStringExtra("APP_DEVICE_ID"));
                            return;
                        case "android.intent.action.BOOT_COMPLETED":
                            // After boot, job 2 is scheduled only when discovery is allowed.
                            if (DeviceDiscoverySystemReceiver.isDiscoveryAllowed(repository, serviceContainer)) {
                                DeviceDiscoverySystemReceiver.scheduleJob(2, serviceContainer.getAppContext(), null);
                                return;
                            }
                            return;
                        case "com.samsung.android.mdx.kit.ACTION_JOB_SERVICE_TRIGGERED":
                            // jobType 1 leads to job 4 and jobType 2 to job 5, each only when
                            // discovery is allowed; any other value, including the default 0, does
                            // nothing.
                            int intExtra3 = intent.getIntExtra("jobType", 0);
                            if (intExtra3 != 1) {
                                if (intExtra3 == 2 && DeviceDiscoverySystemReceiver.isDiscoveryAllowed(repository, serviceContainer)) {
                                    DeviceDiscoverySystemReceiver.scheduleJob(5, serviceContainer.getAppContext(), null);
                                    return;
                                }
                                return;
                            }
                            if (DeviceDiscoverySystemReceiver.isDiscoveryAllowed(repository, serviceContainer)) {
                                DeviceDiscoverySystemReceiver.scheduleJob(4, serviceContainer.getAppContext(), null);
                                return;
                            }
                            return;
                        case "android.intent.action.MY_PACKAGE_REPLACED":
                            // After this app's own package is replaced, job 3 is scheduled if
                            // discovery is allowed, the visibility is synced when needed (on
                            // unless the level is NO_ONE), and a broadcast goes to one package
                            // under a permission; a send failure is only logged.
                            if (DeviceDiscoverySystemReceiver.isDiscoveryAllowed(repository, serviceContainer)) {
                                DeviceDiscoverySystemReceiver.scheduleJob(3, serviceContainer.getAppContext(), null);
                            }
                            if (DeviceDiscoverySystemReceiver.isVisibilitySyncNeeded(serviceContainer)) {
                                DeviceDiscoverySystemReceiver.updateVisibility(serviceContainer.getAppContext(), repository.getVisibilityType() != VisibilityLevel.NO_ONE);
                            }
                            Context appContext = serviceContainer.getAppContext();
                            try {
                                Intent intent2 = new Intent("com.samsung.android.mdx.kit.PACKAGE_REPLACED");
                                // FLAG_RECEIVER_FOREGROUND lets receivers handle the broadcast at
                                // foreground priority.
                                intent2.setFlags(Intent.FLAG_RECEIVER_FOREGROUND);
                                intent2.setPackage("com.samsung.android.app.sharelive");
                                AppLog.info("DeviceDiscoverySystemReceiver", "notifyPackageReplaced", "send");
                                appContext.sendBroadcast(intent2, "com.samsung.android.mdx.kit.permission.ACCESS_MDX_KIT_SERVICE");
                                return;
                            } catch (Exception e2) {
                                AppLog.errorWithCause("DeviceDiscoverySystemReceiver", "notifyPackageReplaced", e2);
                                return;
                            }
                        default:
                            return;
                    }
                }
                return;
            case 7:
                ServiceConnectionImpl serviceConnectionImpl = (ServiceConnectionImpl) obj2;
                AttachAction taskHolder = (AttachAction) obj;
                SdkLog.logWarning("ContinuityAdapterImpl", "onServiceDisconnected", "-");
                // On service disconnect the device state is set to 1 and reset before a type-6
                // CommandDispatchTask is handed to executeOnCallback.
                serviceConnectionImpl.device.serviceState = 1;
                serviceConnectionImpl.device.reset();
                ExecutorUtil.executeOnCallback(new CommandDispatchTask(taskHolder, 6));
                return;
            case 8:
                RegistryBase registryBase = (SessionRegistry) obj2;
                ContinuityRequest continuityRequest = (ContinuityRequest) obj;
                ((ServiceHolder) registryBase.callbacks).service = new RequestHandler(continuityRequest);
                CommandManager commandManager = (CommandManager) registryBase.lock;
                int discoveryType = DiscoveryType.DEFAULT.code;
                Message obtain = Message.obtain();
                obtain.arg1 = discoveryType;
                // The start command carries the DEFAULT discovery code in arg1 and 2002 in what.
                obtain.what = 2002;
                if (commandManager.sendInternalCommand(obtain)) {
                    return;
                }
                SdkLog.logWarning("ContinuityDiscoveryManagerImpl", "startDiscovery", "fail sendStartDiscoveryCommand");
                ((ServiceHolder) registryBase.callbacks).service = null;
                return;
            case 9:
                SocketChannelServer socketChannelServer = (SocketChannelServer) obj2;
                ActionCallback channel = (ActionCallback) obj;
                // run() returns from this loop only when a read yields no message; each message
                // starts with a fresh buffer.
                while (true) {
                    String str2 = socketChannelServer.tag;
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    ServerMessage serverMessage = null;
                    int i4 = 0;
                    while (true) {
                        // At most two reads per message. A parse failure on the first read
                        // retries, and the next chunk is appended to the same buffer so truncated
                        // data can be completed; for example, 300 bytes that fail to parse plus
                        // 200 more give a 500-byte buffer and the log "length: 500". A second
                        // parse failure, a null read (closed) or any other exception leaves the
                        // message null.
                        if (i4 <= 1) {
                            try {
                                byte[] bytes = channel.read();
                                if (bytes != null) {
                                    byteArrayOutputStream.write(bytes, 0, bytes.length);
                                    byte[] byteArray = byteArrayOutputStream.toByteArray();
                                    serverMessage = ServerMessage.parseFrom(byteArray);
                                    AppLog.info(str2, "readChannel", "length: " + byteArray.length);
                                    break;
                                }
                                AppLog.info(str2, "readChannel", "closed");
                                break;
                            } catch (InvalidProtocolBufferException e3) {
                                int i5 = i4 + 1;
                                if (i5 > 1) {
                                    serverMessage = null;
                                    break;
                                } else {
                                    AppLog.debug(str2, "readChannel", "received truncated data - retry read " + e3.getMessage());
                                    i4 = i5;
                                }
                            } catch (Exception e4) {
                                AppLog.errorWithCause(str2, "readChannel", e4);
                                serverMessage = null;
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                    // A null message removes the client from the server's list and closes the
                    // channel before leaving the loop.
                    if (serverMessage == null) {
                        socketChannelServer.clients.remove(channel);
                        channel.close();
                        return;
                    }
                    ChannelListener channelListener = (ChannelListener) socketChannelServer.callback;
                    // With no listener, the parsed message is dropped and the loop goes on
                    // reading.
                    if (channelListener != null) {
                        RequestDataWrapper requestDataWrapper = new RequestDataWrapper(serverMessage);
                        ((w0_2) channelListener).f(channel, requestDataWrapper);
                    }
                }
            case 10:
                w0_2 attachCallback = (w0_2) obj2;
                WifiAwareSession wifiAwareSession = (WifiAwareSession) obj;
                // The Aware session base is read from the attach callback's K field before
                // publishing on the newly attached session.
                AwareSessionBase awareSessionBase = (AwareSessionBase) attachCallback.K;
                try {
                    awareSessionBase.publish(wifiAwareSession);
                    return;
                } catch (Exception e5) {
                    String str3 = "onAttached fail=" + e5;
                    AppLog.error(awareSessionBase.logTag, "onSessionFail", str3);
                    ((AwareAttachManager) awareSessionBase.platformConfig).detachAll();
                    awareSessionBase.resetSession();
                    awareSessionBase.stateEvents.emit(SessionState.SESSION_FAILURE);
                    return;
                }
            default:
                AwarePublisher awarePublisher = (AwarePublisher) obj2;
                byte[] bArr = (byte[]) obj;
                ConsumerObserver consumerObserver2 = awarePublisher.publishTask;
                // Any previous publish subscription is disposed and cleared first, so publishTask
                // holds at most one live subscription.
                if (consumerObserver2 != null) {
                    ResourceReleaser.dispose(consumerObserver2);
                    awarePublisher.publishTask = null;
                }
                DiscoveryConfig discoveryConfig = awarePublisher.publishKey;
                // The new match filter is written into the shared publish config before
                // attachSession reads it.
                discoveryConfig.matchFilter = bArr;
                Task task = awarePublisher.attachSession(discoveryConfig);
                ContinuityCallback continuityCallback = new ContinuityCallback(28);
                ContinuityCallback continuityCallback2 = new ContinuityCallback(26);
                ConsumerObserver consumerObserver3 = new ConsumerObserver(1, continuityCallback, continuityCallback2);
                task.subscribe(consumerObserver3);
                // Keeping the observer lets the next republish dispose it.
                awarePublisher.publishTask = consumerObserver3;
                return;
        }
    }
}
