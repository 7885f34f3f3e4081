/*
 * Bundles many unrelated one-argument callbacks into one Consumer. The constructor fixes a type
 * code and a target object, and accept(obj) switches on that code to decide how to cast the target
 * and the argument and what to do with them. Each branch acts on the target it was built with.
 * Examples are appending to a StringBuilder (used by LogStore.dump), turning a lost connection
 * into a broadcast, relaying parsed scan packets, clearing cached LAN entries, or sending bytes
 * through a ResourceReleaser. Any code outside 0–13 takes the last branch. A target or argument of
 * the wrong class fails with ClassCastException at its cast.
 */
package app.util;

import bluetooth.Packet;
import bluetooth.ScanResultData;
import broadcast.BroadcastManagerImpl;
import app.connection.ConnectionResponseUseCase;
import app.connection.DiscoveryResponseUseCase;
import app.continuity.discovery.ContinuityDiscoveryManager;
import api.base.BaseContract;
import api.base.BroadcastManager;
import app.device2.CloudMdeRepository;
import scan.BleScanResult;
import app.discovery.DiscoveredDevice;
import app.discovery.DiscoveredPeer;
import app.discovery.NsdServiceEvent;
import app.identity.BleScanRepository;
import app.mde.device.AuthState;
import app.mde.device.Command;
import app.mde.device.ConnectionInfo;
import app.mde.device.ConnectionSession;
import app.mde.device.DeviceKind;
import app.mde.device.MessageKind;
import app.mde.device.SyncEvent;
import app.listener.ConnectionListener;
import app.nsd.NsdDiscoveryRepository;
import app.nsd.NsdDiscoveryRequestRepository;
import app.nsd.ServiceInfoTracker;
import app.nsd.WifiNetworkCallback;
import app.device4.PrivacyMask;
import app.transport.ConnectionRequestUseCaseImpl;
import app.command.ResourceReleaser;
import app.util2.CryptoUtils;
import app.wifi.aware.AttachRequest;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.aware.WifiAwareSession;

import java.util.HashMap;
import java.util.Queue;
import java.util.function.Consumer;

/**
 * Instances are built as new ActionConsumer(code, target); LogStore.dump uses code 0 with its
 * StringBuilder, so that branch must keep appending each string unchanged.
 */
public final class ActionConsumer implements Consumer {

    /**
     * Branch selector read on every accept call; since it is final, one instance always runs the
     * same branch.
     */
    public final int type;

    /**
     * Object the branch works on; its expected class depends on type, for example a HashMap for 1,
     * a Queue for 11 and a SharedPreferences.Editor for 12.
     */
    public final Object target;

    @Override
    public final void accept(Object obj) {
        switch (this.type) {
            case 0:
                ((StringBuilder) this.target).append((String) obj);
                return;
            case 1:
                ((HashMap) this.target).remove((Integer) obj);
                return;
            case 2:
                // Lost-connection path: the lost broadcast is built from the session's command and
                // sent before the session is removed from the use case.
                ConnectionResponseUseCase listener = (ConnectionResponseUseCase) this.target;
                ConnectionSession connection = (ConnectionSession) obj;
                AppLog.info("ConnectionResponseUseCaseImpl", "listenWifiState", "p2p onConnectionLost");
                BroadcastManager broadcastManager = listener.broadcastManager;
                Command command = connection.command;
                BroadcastManagerImpl broadcastManagerImpl = (BroadcastManagerImpl) broadcastManager;
                Intent intent = broadcastManagerImpl.createIntent("com.samsung.android.mdx.kit.RECEIVER_ON_LOST_ACTION", command);
                AppLog.info("BroadcastManagerImpl", "sendReceivingOnLost", command.toString());
                broadcastManagerImpl.sendBroadcast(intent);
                listener.removeConnection(connection);
                return;
            case 3:
                DiscoveryResponseUseCase useCase = (DiscoveryResponseUseCase) this.target;
                AuthState state = (AuthState) obj;
                AppLog.info("DiscoveryResponseUseCaseImpl", "onReceiveConnection", state.toString());
                ConnectionInfo connection2 = state.connection;
                Command command2 = connection2.command;
                String str3 = command2.deviceName;
                // Looks up the requester registered under the command's device name; with no match
                // the device kind stays UNKNOWN.
                DiscoveredDevice device = (DiscoveredPeer) useCase.repository.requestListener.requesters.get(str3);
                DeviceKind deviceKind = DeviceKind.UNKNOWN;
                if (device != null) {
                    try {
                        deviceKind = DeviceKind.values()[device.deviceKind];
                    } catch (Exception e) {
                        // an out-of-range kind stays UNKNOWN
                    }
                }
                // The resolved kind is written into the shared Command object, so later readers of
                // connection2.command see it.
                command2.deviceType = deviceKind;
                useCase.scheduler.putId("DiscoveryResponseUseCaseImpl", str3, connection2.settings.summary());
                // The connection reaches pendingSubject only after its device type and scheduler
                // id have been set.
                useCase.pendingSubject.d(connection2);
                return;
            case 4:
                ContinuityDiscoveryManager listener2 = (ContinuityDiscoveryManager) this.target;
                BleScanResult result = (BleScanResult) obj;
                // Wraps the scan result with ConnectionListener.found before passing it to the
                // manager's sink.
                listener2.sink.accept(ConnectionListener.found(result));
                return;
            case 5:
                BleScanRepository listener3 = (BleScanRepository) this.target;
                ScanResultData bleScanResult = (ScanResultData) obj;
                if (bleScanResult != null) {
                    try {
                        // A null scan result, a null parse result or a null scanSubject each drops
                        // the advertisement silently; a parse exception is logged and not
                        // rethrown, so the caller keeps running.
                        Packet packet = CryptoUtils.parseAdvertisement(bleScanResult);
                        if (packet != null) {
                            t2.b_2 scanSubject = listener3.scanSubject;
                            if (scanSubject != null) {
                                scanSubject.d(packet);
                            }
                        }
                    } catch (Exception e2) {
                        AppLog.errorWithCause("BleScanRepository", "onReceiveScanResult", e2);
                    }
                }
                return;
            case 6:
                WifiNetworkCallback networkCallback = (WifiNetworkCallback) this.target;
                NsdServiceEvent event = (NsdServiceEvent) obj;
                StringBuilder sb = new StringBuilder();
                sb.append("REMOVED(invalid wlan) ");
                sb.append(event);
                AppLog.info("NsdDiscoveryRequestRepository", "removeInvalidWlanDevices", sb.toString());
                // The callback's owner is cast to NsdDiscoveryRepository, where the lost-device
                // report and the LAN cache live.
                NsdDiscoveryRepository owner = (NsdDiscoveryRepository) networkCallback.owner;
                // Reports the device lost, then drops its cached LAN entry, which is keyed by
                // the peer address (as removeDevice does).
                owner.onDeviceLost(event.deviceId);
                owner.lanInfoCache.remove(event.lanInfo.address);
                return;
            case 7:
                NsdDiscoveryRequestRepository rep = (NsdDiscoveryRequestRepository) this.target;
                ServiceInfoTracker serviceInfo = (ServiceInfoTracker) obj;
                NsdServiceInfo serviceInfo2 = serviceInfo.serviceInfo;
                AppLog.debug("NsdDiscoveryRequestRepository", "startDiscoveryForCache", "resolve: " + serviceInfo2.getServiceName());
                // Hands both the platform NsdServiceInfo and its tracker to
                // registerServiceInfoCallback.
                rep.registerServiceInfoCallback(serviceInfo2, serviceInfo);
                return;
            case 8:
                Packet packet2 = (Packet) this.target;
                byte[] bArr = (byte[]) obj;
                StringBuilder sb2 = new StringBuilder();
                // Logs a packet meant for another target: masked source id, target bytes as hex,
                // then mode as a number and command id.
                sb2.append(PrivacyMask.maskDeviceId(packet2.sourceAddress));
                sb2.append(", target=");
                sb2.append(StringUtil.toHex(bArr));
                sb2.append(", ");
                sb2.append((int) packet2.mode);
                sb2.append(", ");
                sb2.append(packet2.commandId);
                sb2.append(" is not for me");
                AppLog.info("ActionCommandCommunicatorImpl", "debugTarget", sb2.toString());
                return;
            case 9:
                ResourceReleaser releaser = (ResourceReleaser) this.target;
                // Sends the byte array through the releaser's own channel and target fields, so
                // the target object decides where the data goes.
                releaser.send((byte[]) obj, releaser.channel, releaser.target);
                return;
            case 10:
                BaseContract baseContract = (BaseContract) this.target;
                int intValue = ((Integer) obj).intValue();
                ConnectionRequestUseCaseImpl connectionRequestUsecaseImpl = (ConnectionRequestUseCaseImpl) baseContract;
                // The Integer argument becomes the value of a REQUEST message; the cast fails if
                // the BaseContract target is another implementation.
                connectionRequestUsecaseImpl.sendMessage(MessageKind.REQUEST, intValue, 71);
                return;
            case 11:
                ((Queue) this.target).offer((byte[]) obj);
                return;
            case 12:
                ((SharedPreferences.Editor) this.target).remove((String) obj).apply();
                return;
            case 13:
                CloudMdeRepository mdeRepository = (CloudMdeRepository) this.target;
                SyncEvent syncEvent = (SyncEvent) obj;
                AppLog.info("CloudMdeRepository", "onChange", syncEvent.name());
                // The cache is cleared for the event before listeners receive it.
                mdeRepository.clearCache(syncEvent);
                mdeRepository.listeners.d(syncEvent);
                return;
            default:
                ((AttachRequest) obj).callbacks.onAttached((WifiAwareSession) this.target);
                return;
        }
    }

    public ActionConsumer(int i, Object obj) {
        this.type = i;
        this.target = obj;
    }
}
