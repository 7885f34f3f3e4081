/*
 * Routes connection-response events to a ConnectionResponseUseCase, with the tag fixed at
 * construction selecting the branch of accept, while apply always hands a P2pInfo to
 * findP2pConnections. Tag 0 handles an incoming Command by action code: cancelling a session or
 * keeping a cancel answer, preparing an auto-accepted Aware session for buddy devices, or marking
 * the device as waiting and broadcasting that. Tags 1, 3 and 4 forward to static handlers on the
 * use case. Tag 2 and unlisted tags start receiving a ConnectionSession, merging it into any
 * stored session with the same device name and command id, then rejecting or starting it depending
 * on availability.
 */
package app.connection;

import android.content.Intent;

import api.base.BaseContract;
import api.base.BroadcastManager;

import app.device2.LocalDeviceRepository;

import app.functional.Function2;
import app.functional.ObjectConsumer;

import app.mde.device.AuthResponseData;
import app.mde.device.AwareEndpoint;
import app.mde.device.Command;
import app.mde.device.ConnectionSession;
import app.mde.device.ConnectionType;
import app.mde.device.DeviceIdentity;
import app.mde.device.DeviceType;
import app.mde.device.MessageKind;
import app.mde.device.PeerInfo;
import app.wifi.aware.WifiStateManagerImpl;
import app.mde.device.P2pInfo;
import app.mde.device.PairingStatus;
import app.mde.device.SecurityContext;
import app.mde.device.StatusInfo;

import app.session.AppSessionManager;

import app.util.AppLog;

import auth.token.SharedKeyRepository;

import broadcast.BroadcastManagerImpl;
import app.algorithm.AlgorithmUtils;
import schedulers.Threads;

import app.social.ContinuityCallback;

import app.config.AppConfig;

import disposables.Disposable;

import app.error.ErrorCode;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import platform.Releasable;

import app.command.ActionCommandCommunicator;

import observers.ConsumerObserver;

import options.ConnectionOptionsBuilder;

import app.registry.DeviceRegistry;

import tracking.ReceiveTracker;

public final class ConnectionResponseDispatcher implements ObjectConsumer, Function2 {
    /**
     * Use case whose stores, broadcast manager, availability checker and session list the branches
     * read and change.
     */
    public final ConnectionResponseUseCase handler;
    /**
     * Selects the branch of accept; apply does not look at it.
     */
    public final int tag;

    public ConnectionResponseDispatcher(ConnectionResponseUseCase connectionResponseUseCase, int i) {
        this.tag = i;
        this.handler = connectionResponseUseCase;
    }

    @Override // app.functional.ObjectConsumer
    public final void accept(Object obj) {
        int i = this.tag;
        ConnectionResponseUseCase connectionResponseUseCase = this.handler;
        switch (i) {
            case 0: {
                Command command = (Command) obj;
                DeviceRegistry deviceRegistry = connectionResponseUseCase.connectionStore;
                BroadcastManager broadcastManager = connectionResponseUseCase.broadcastManager;
                int actionCode = command.actionCode;
                int commandId = command.commandId;
                String deviceName = command.deviceName;
                // Passed to every ConnectionSession this branch creates, both the prepared Aware
                // session and the kept cancel answer.
                SecurityContext defaultExtras = SecurityContext.INSTANCE;
                // Action codes: 5 cancels, 6 prepares a connection, 41 and 42 mark the device as waiting.
                if (actionCode != 5) {
                    if (actionCode != 6) {
                        if (actionCode != 41) {
                            // Action codes other than 5, 6, 41 and 42 pass every test and do
                            // nothing; 42 records WAITING with a zero duration, whereas 41 uses
                            // the configured receive wait.
                            if (actionCode == 42) {
                                PairingStatus waiting = PairingStatus.WAITING;
                                ((AppSessionManager) deviceRegistry).addProperty(deviceName, waiting, 0L);
                                BroadcastManagerImpl broadcastManagerImpl = (BroadcastManagerImpl) broadcastManager;
                                Intent intent = broadcastManagerImpl.createIntent("com.samsung.android.mdx.kit.WAIT_FOR_RECEIVING", command);
                                AppLog.info("BroadcastManagerImpl", "sendWaitForReceiving", command.toString());
                                broadcastManagerImpl.send(intent);
                            }
                        } else {
                            // Both waiting branches broadcast the same wait intent built from the
                            // command after storing the status.
                            PairingStatus waiting = PairingStatus.WAITING;
                            long waitTime = AppConfig.RECEIVE_WAIT.value();
                            ((AppSessionManager) deviceRegistry).addProperty(deviceName, waiting, waitTime);
                            BroadcastManagerImpl broadcastManagerImpl = (BroadcastManagerImpl) broadcastManager;
                            Intent intent = broadcastManagerImpl.createIntent("com.samsung.android.mdx.kit.WAIT_FOR_RECEIVING", command);
                            AppLog.info("BroadcastManagerImpl", "sendWaitForReceiving", command.toString());
                            broadcastManagerImpl.send(intent);
                        }
                    } else {
                        // A session already stored under this device name and command id is kept
                        // as it is, so a repeated prepare only logs.
                        ConnectionSession existing = connectionResponseUseCase.findConnection(deviceName, commandId);
                        if (existing != null) {
                            AppLog.debug("ConnectionResponseUseCaseImpl", "prepareConnection", "already exist " + existing);
                        } else {
                            DeviceIdentity deviceIdentity = ((LocalDeviceRepository) connectionResponseUseCase.p2pStore).findDevice(deviceName);
                            DeviceType deviceType;
                            // An unknown device gets NOT_SET, which fails the buddy or contact
                            // test below and only logs a warning.
                            if (deviceIdentity != null) {
                                deviceType = deviceIdentity.deviceType;
                            } else {
                                deviceType = DeviceType.NOT_SET;
                            }
                            DeviceType buddyDevice = DeviceType.BUDDY_DEVICE;
                            if (deviceType != buddyDevice && deviceType != DeviceType.CONTACT_DEVICE) {
                                AppLog.warn("ConnectionResponseUseCaseImpl", "prepareConnection",
                                        "Not a Buddy or Contact");
                            } else {
                                ConnectionType connectionType = command.getConnectionType();
                                // Availability is asked with a StatusInfo holding only the
                                // command's connection type and device name.
                                if (!connectionResponseUseCase.availabilityChecker.isAvailable(new StatusInfo(connectionType, deviceName, null, null, null, 0))) {
                                    AppLog.info("ConnectionResponseUseCaseImpl", "isNotAvailable",
                                            "not available. auto reject");
                                } else if (!connectionResponseUseCase.isNetworkInUse(connectionType) && ((WifiStateManagerImpl) connectionResponseUseCase.awareRepository).isAwareAvailable()) {
                                    // Only an Aware connection from a buddy device builds a
                                    // session; a contact device or another type passes the checks
                                    // and then returns without doing anything.
                                    if (connectionType == ConnectionType.AWARE && deviceType == buddyDevice) {
                                        AppLog.info("ConnectionResponseUseCaseImpl", "prepareConnection",
                                                command + ", " + connectionType);
                                        Releasable keyProvider = connectionResponseUseCase.clientContext;
                                        String keyId = deviceIdentity.keyId;
                                        // deviceIdentity cannot be null here, because a missing
                                        // device was given NOT_SET and turned away above; the key
                                        // is the buddy hash of its keyId and this command id.
                                        byte[] sharedKey = ((SharedKeyRepository) keyProvider).createBuddyHash(keyId, commandId, false);
                                        AuthResponseData emptyResponse = AuthResponseData.EMPTY;
                                        String name = command.deviceName;
                                        // The response PeerInfo uses the command's device name for
                                        // both of its name fields and is marked as a RESPONSE
                                        // message.
                                        PeerInfo responseData = new PeerInfo(name, name, command.getConnectionType(), command.deviceType, MessageKind.RESPONSE);
                                        ConnectionType responseType = command.getConnectionType();
                                        SecurityContext securityContext = new SecurityContext(responseType);
                                        securityContext.key = sharedKey;
                                        responseData.security = securityContext;
                                        ConnectionSession session = new ConnectionSession(command, responseData, defaultExtras);
                                        ConnectionOptionsBuilder optionsBuilder = new ConnectionOptionsBuilder();
                                        // Options built here set autoAccept, so this session is
                                        // created already accepted rather than waiting for a user
                                        // choice.
                                        optionsBuilder.autoAccept = true;
                                        session.options = optionsBuilder.build();
                                        // Stored before receiving starts, so a later action 6 for
                                        // the same device and id finds it and only logs.
                                        connectionResponseUseCase.addConnection(session);
                                        connectionResponseUseCase.startReceiving(session);
                                    }
                                    return;
                                }
                                // Reached when the connection type is already in use or Aware
                                // is not available.
                                AppLog.warn("ConnectionResponseUseCaseImpl", "prepareConnection",
                                        connectionType + " is not available");
                            }
                        }
                    }
                } else {
                    // Action 5 with a stored session: stop its pending task, set error 205, drop
                    // queued response commands with this id, broadcast the cancel and remove the
                    // session.
                    ConnectionSession session = connectionResponseUseCase.findConnection(deviceName, commandId);
                    if (session != null) {
                        AppLog.info("ConnectionResponseUseCaseImpl", "cancelConnection", session.toString());
                        AtomicReference pendingTask = session.cancelHandle;
                        // The handle is nulled after disposing so the removed session no longer
                        // points at the stopped task.
                        if (pendingTask != null) {
                            ((Disposable) pendingTask).dispose();
                            session.cancelHandle = null;
                        }
                        ErrorCode errorCode = ErrorCode.NONE;
                        session.errorCode = 205;
                        BaseContract messageTracker = connectionResponseUseCase.adviserController;
                        MessageKind response = MessageKind.RESPONSE;
                        ((ActionCommandCommunicator) messageTracker).removeCommandsById(response, commandId);
                        BroadcastManagerImpl broadcastManagerImpl = (BroadcastManagerImpl) broadcastManager;
                        // The custom action intent carries the command plus extra_is_valid set to
                        // false.
                        Intent intent = broadcastManagerImpl.createIntent("com.samsung.android.mdx.kit.Send_Custom_Action_Data", command);
                        intent.putExtra("extra_is_valid", false);
                        AppLog.info("BroadcastManagerImpl", "sendCancelReceiving", command.toString());
                        broadcastManagerImpl.send(intent);
                        connectionResponseUseCase.removeConnection(session);
                    } else {
                        // No session yet: keep the cancel answer for a while so a later start is refused.
                        ConnectionSession cancelAnswer = new ConnectionSession(command, PeerInfo.EMPTY, defaultExtras);
                        // This flag is what the start branch checks, so a session arriving later
                        // for the same device and id is refused while this answer is held.
                        cancelAnswer.canceled = true;
                        AppLog.info("ConnectionResponseUseCaseImpl", "putCancelAnswer", cancelAnswer.toString());
                        connectionResponseUseCase.canceledSessions.add(cancelAnswer);
                        AppConfig cancelHold = AppConfig.CANCEL_HOLD;
                        // After the CANCEL_HOLD amount and unit on the computation scheduler, a
                        // SessionCallback with tag 2 runs for this cancel answer, and errors go to
                        // a ContinuityCallback.
                        d2.c_2 delayedSignal = AlgorithmUtils.createResult(cancelHold.amount, cancelHold.unit, Threads.computation);
                        SessionCallback sessionCallback = new SessionCallback(connectionResponseUseCase, cancelAnswer, 2);
                        ContinuityCallback errorCallback = new ContinuityCallback(26);
                        ConsumerObserver observer = new ConsumerObserver(0, errorCallback, sessionCallback);
                        delayedSignal.subscribe(observer);
                        // Any handle already on the new session is disposed before the observer is
                        // stored as its cancel handle.
                        AtomicReference pendingTask = cancelAnswer.cancelHandle;
                        if (pendingTask != null) {
                            ((Disposable) pendingTask).dispose();
                        }
                        cancelAnswer.cancelHandle = observer;
                    }
                }
                break;
            }
            case 1:
                // Tags 1, 3 and 4 cast to a Boolean, a List and an AwareEndpoint and leave the
                // work to static methods of the use case.
                ConnectionResponseUseCase.notifyConnections(connectionResponseUseCase, (Boolean) obj);
                break;
            case 3:
                ConnectionResponseUseCase.handleMessages(connectionResponseUseCase, (List) obj);
                break;
            case 4:
                ConnectionResponseUseCase.onAwareConnectionLost(connectionResponseUseCase, (AwareEndpoint) obj);
                break;
            case 2:
            default: {
                // Tag 2 and unlisted tags start receiving for the session given.
                ConnectionSession session = (ConnectionSession) obj;
                Command command = session.command;
                int commandId = command.commandId;
                ConnectionSession existing = connectionResponseUseCase.findConnection(command.deviceName, commandId);
                if (existing != null) {
                    // A stored entry flagged canceled, such as a kept cancel answer, makes the new
                    // session be ignored.
                    if (existing.canceled) {
                        AppLog.warn("ConnectionResponseUseCaseImpl", "startReceiving", "already canceled " + session);
                        return;
                    }
                    AppLog.debug("ConnectionResponseUseCaseImpl", "startReceiving", "get the latest state from " + session);
                    // The stored object is kept and refreshed field by field, so anything holding
                    // it sees the new command, details, options, channel timing and security
                    // settings.
                    existing.command = session.command;
                    existing.details = session.details;
                    existing.options = session.options;
                    PeerInfo target = existing.channel;
                    PeerInfo source = session.channel;
                    target.startTime = source.startTime;
                    target.endTime = source.endTime;
                    target.progress = source.progress;
                    SecurityContext targetSecurity = target.security;
                    SecurityContext sourceSecurity = source.security;
                    targetSecurity.sessionId = sourceSecurity.sessionId;
                    targetSecurity.address = sourceSecurity.address;
                    targetSecurity.port = sourceSecurity.port;
                    targetSecurity.ssid = sourceSecurity.ssid;
                    byte[] sourceKey = sourceSecurity.key;
                    byte[] targetKey = targetSecurity.key;
                    // With two keys of equal length, say both 32 bytes, the bytes are copied into
                    // the stored array; with a null key on either side or lengths like 16 and 32,
                    // the stored key becomes the incoming array reference.
                    if (targetKey != null && sourceKey != null && targetKey.length == sourceKey.length) {
                        System.arraycopy(sourceKey, 0, targetKey, 0, targetKey.length);
                    } else {
                        targetSecurity.key = sourceKey;
                    }
                    targetSecurity.passphrase = sourceSecurity.passphrase;
                    targetSecurity.frequency = sourceSecurity.frequency;
                    targetSecurity.macAddress = sourceSecurity.macAddress;
                    targetSecurity.ipAddress = sourceSecurity.ipAddress;
                    targetSecurity.role = sourceSecurity.role;
                    targetSecurity.band = sourceSecurity.band;
                    targetSecurity.timeout = sourceSecurity.timeout;
                    existing.timer.key = (String) session.timer.key;
                    // From here the stored session stands in for the incoming one, so adding,
                    // rejecting and starting all act on it.
                    existing.refreshed = true;
                    session = existing;
                }
                // Called for a new session and a merged one alike.
                connectionResponseUseCase.addConnection(session);
                SecurityContext security = session.channel.security;
                ConnectionType connectionType = security.connectionType;
                String deviceName = security.getDeviceName();
                // Availability is checked with the type and device name from the channel's
                // security context, not from the command.
                if (!connectionResponseUseCase.availabilityChecker.isAvailable(new StatusInfo(connectionType, deviceName, null, null, null, 0))) {
                    AppLog.info("ConnectionResponseUseCaseImpl", "isNotAvailable", "not available. auto reject");
                    // An unavailable target is rejected with argument 0, given error 252 and
                    // removed from the use case.
                    connectionResponseUseCase.sendReject(session, 0);
                    ErrorCode errorCode = ErrorCode.NONE;
                    session.errorCode = 252;
                    connectionResponseUseCase.removeConnection(session);
                } else {
                    connectionResponseUseCase.startReceiving(session);
                    // After receiving starts, the command is handed to the tracker held as the
                    // state listener of pendingReceives.
                    BroadcastManagerImpl receiveNotifier = connectionResponseUseCase.pendingReceives;
                    Command sessionCommand = session.command;
                    ((ReceiveTracker) receiveNotifier.stateListener).track(sessionCommand);
                }
                break;
            }
        }
    }

    @Override // app.functional.Function2
    public final Object apply(Object obj) {
        // Every P2pInfo goes to findP2pConnections whatever the tag.
        return ConnectionResponseUseCase.findP2pConnections(this.handler, (P2pInfo) obj);
    }
}
