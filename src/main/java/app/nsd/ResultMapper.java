/*
 * A Function whose work is chosen by kind. Kind 0 registers a ServiceInfoTracker for an NSD
 * service and returns it, and kind 1 turns a found Wi-Fi Direct peer into a P2pTarget. Any other
 * kind sends one BLE response fragment and returns a completed task. The three object fields hold
 * each kind's own objects, which apply casts back.
 */
package app.nsd;

import p2p.P2pTarget;

import android.net.nsd.NsdServiceInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;

import java.util.Collection;
import java.util.function.Function;

import app.ble.BleExtAdvChannelServer;
import app.auth2.LtvResponseMessage;
import app.identity.PacketFactory;
import app.mde.device.MessageKind;
import app.mde.device.PeerInfo;
import app.util.AppLog;
import app.device4.PrivacyMask;
import api.base.BaseContract;
import broadcast.BroadcastManagerImpl;
import app.command.ActionCommandCommunicator;
import app.task.Task;

public final class ResultMapper implements Function {

    public final int kind;
    public final Object target;
    public final Object arg;
    public final Object label;

    /**
     * Note the order: the second argument is stored as label and the third as arg.
     */
    public ResultMapper(
            Object owner,
            Object scheduler,
            Object subscriber,
            int kind) {
        this.kind = kind;
        this.target = owner;
        this.label = scheduler;
        this.arg = subscriber;
    }

    public ResultMapper(
            BleExtAdvChannelServer server,
            LtvResponseMessage message,
            String deviceId) {
        this.kind = 2;
        this.target = server;
        this.arg = message;
        this.label = deviceId;
    }

    @Override
    public final Object apply(Object input) {
        switch (this.kind) {
            case 0: {
                // Kind 0 ignores its input. label is the id masked into the log, and arg is the
                // service to track.
                NsdDiscoveryRequestRepository repo = (NsdDiscoveryRequestRepository) this.target;
                String maskedDeviceId = (String) this.label;
                NsdServiceInfo nsdServiceInfo = (NsdServiceInfo) this.arg;
                AppLog.debug(
                        "NsdDiscoveryRequestRepository",
                        "resolveNsdService",
                        PrivacyMask.maskDeviceId(maskedDeviceId));
                ServiceInfoTracker serviceInfoCallback = new ServiceInfoTracker(repo, nsdServiceInfo);
                // The tracker is registered with the repository before it is returned.
                repo.registerServiceInfoCallback(nsdServiceInfo, serviceInfoCallback);
                return serviceInfoCallback;
            }
            case 1: {
                BroadcastManagerImpl p2pRequester = (BroadcastManagerImpl) this.target;
                Collection p2pTargetDeviceId = (Collection) this.label;
                PeerInfo clientInfo = (PeerInfo) this.arg;
                WifiP2pDevice wifiP2pDevice = (WifiP2pDevice) input;
                AppLog.info("P2pRequester", "requestPeers", "found! " + PrivacyMask.maskDeviceId(
                        wifiP2pDevice.deviceName) + ", available=" + p2pTargetDeviceId.size());
                // The config is built from the client info and the found device, and the target
                // carries the client's netName and status value.
                WifiP2pConfig wifiP2pConfigBuildConfig = p2pRequester.buildConfig(clientInfo,
                        wifiP2pDevice);
                P2pTarget response = new P2pTarget(clientInfo.netName,
                        clientInfo.status.value(), wifiP2pConfigBuildConfig);
                return response;
            }
            default: {
                BleExtAdvChannelServer server = (BleExtAdvChannelServer) this.target;
                LtvResponseMessage ltvResponseMessage = (LtvResponseMessage) this.arg;
                String maskedDeviceId2 = (String) this.label;
                byte[] fragment = (byte[]) input;
                // The header's high nibble is the zero-based fragment index and its low nibble the
                // count shown in the log. For example, header 0x12 gives fragment 2 of 2, and with
                // sequenceNumber 5 formattedCmdId is (2 << 8) | 5 = 517. An empty array throws
                // ArrayIndexOutOfBoundsException at this read.
                byte header = fragment[0];
                int fragmentIndex = ((header >> 4) & 15) + 1;
                int formattedCmdId = (fragmentIndex << 8) | ltvResponseMessage.sequenceNumber;
                AppLog.debug("BleExtAdvChannelServer", "sendResponse", PrivacyMask.maskDeviceId(
                        maskedDeviceId2) + ", formattedCmdId=" + formattedCmdId + " fragment(" + fragmentIndex + "/" + (header & 15) + ") size=" + fragment.length);
                BaseContract baseContract = server.source;
                short keyIndex = ltvResponseMessage.keyIndex;
                ActionCommandCommunicator transport = (ActionCommandCommunicator) baseContract;
                ((PacketFactory) transport.commandRegistry).sequence = keyIndex;
                transport.sendCommand(MessageKind.RESPONSE, formattedCmdId, maskedDeviceId2, 72, fragment, false);
                // Completes with TRUE once sendCommand returns, without looking at any send
                // result.
                return Task.completed(Boolean.TRUE);
            }
        }
    }
}
