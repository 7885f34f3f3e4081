/*
 * Holds many small callbacks in one class that acts as a predicate, a function and a consumer. The
 * kind number given at construction picks the branch that test, apply and accept run, and any
 * number not listed falls to that method's default branch. The predicates filter streams of Aware
 * endpoints, packets, peer and p2p info, booleans and errors. The functions unwrap or convert
 * values, turn a nano app filter response into a success flag, or send a start-advertisement
 * command. The consumers log what they get or ignore it, and no branch keeps state beyond the
 * fixed kind.
 */
package app.continuity.discovery;

import bluetooth.Packet;
import bluetooth.PacketType;

import app.listener.ConnectionListener;

import app.functional.ObjectConsumer;
import app.functional.ObjectFunction;
import app.functional.ObjectPredicate;

import app.mde.device.AwareEndpoint;
import app.mde.device.DeviceIdentity;
import app.mde.device.HubMessage;
import app.mde.device.P2pInfo;
import app.mde.device.PeerInfo;

import app.nanoapp.ResponseParser;
import app.nanoapp.ResultCode;

import app.p2p.P2pState;

import app.device4.SemPlatform;

import app.sdk.ContinuityService;
import continuity.core.CommandManager;
import continuity.SessionRegistry;
import continuity.core.RegistryBase;
import continuity.core.SharedState;
import app.concurrent.SdkLog;

import app.task.Task;

import app.util.AppLog;

import android.os.Message;

import java.util.concurrent.TimeoutException;

/**
 * Shared callback holder; {@code kind} selects which callback body runs.
 */
public final class BleCallbackDispatcher implements ObjectPredicate, ObjectFunction, ObjectConsumer {
    /**
     * All three methods read this, so one number means a different branch in each. For example,
     * kind 1 unwraps a peer in apply but reaches the default branch in accept and in test.
     */
    public final int kind;

    public BleCallbackDispatcher(int i) {
        this.kind = i;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.kind) {
            case 1:
                return (PeerInfo) ((ConnectionListener) obj).payload;
            case 14: {
                HubMessage message = (HubMessage) obj;
                Boolean validated;
                try {
                    // A null payload is parsed as an empty array. Any exception from parsing or
                    // reading the result becomes FALSE, so callers get TRUE only for a response
                    // whose result is RESULT_OK.
                    byte[] responseBytes = message.payload;
                    validated =
                    (ResponseParser.parse(responseBytes == null ? new byte[0] : responseBytes).getResult() == ResultCode.RESULT_OK);
                } catch (Exception e) {
                    AppLog.error("BleOffloadingScanner", "startNanoAppScan",
                        "FilterConfigResponse Exception : " + e.getMessage());
                    validated = Boolean.FALSE;
                }
                return validated;
            }
            case 17:
                return (Task) obj;
            case 21:
                // This is the inverse of test kind 3: it is true when the p2p info reports no
                // clients.
                return !((P2pInfo) obj).hasClients();
            default: {
                // Reads the shared state code and forwards it in message 2004 only when it is at
                // most 31. For example, code 5 sends a message with arg1 5, while code 40 sends
                // nothing. TRUE is returned in both cases, so the caller cannot tell whether a
                // command went out.
                RegistryBase service = (SessionRegistry) (ContinuityService) obj;
                SdkLog.info("ContinuityDiscoveryManagerImpl", "startAdvertisement", "-");
                CommandManager commandManager = (CommandManager) service.lock;
                int code = SharedState.state.state;
                if (code <= 31) {
                    Message msg = Message.obtain();
                    msg.arg1 = code;
                    msg.what = 2004;
                    commandManager.sendInternalCommand(msg);
                }
                return Boolean.TRUE;
            }
        }
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 9:
                AppLog.errorWithCause("BleDiscoveryRepository", "getBleServiceState", (Throwable) obj);
                break;
            case 10: {
                Throwable throwable = (Throwable) obj;
                AppLog.errorWithCause("BleDiscoveryRepository", "getBlePacket", throwable);
                break;
            }
            case 12:
                // Unlike kinds 9 and 10, only the error's message text goes into the log line; the
                // throwable itself is not passed on.
                AppLog.error("BleDiscoveryRepository", "startDiscovery", "BLE error=" + ((Throwable) obj).getMessage());
                break;
            case 15:
                AppLog.errorWithCause("IdentityResponder", "listenRestartResponding", (Throwable) obj);
                break;
            case 20: {
                Throwable throwable = (Throwable) obj;
                break;
            }
            case 26:
                AppLog.errorWithCause("AppUpdateChecker", "getCompatibilityStatus", (Throwable) obj);
                break;
            case 27: {
                ContinuityService service = (ContinuityService) obj;
                AppLog.info("ContinuityServiceRepository", "startDiscovery", "start");
                break;
            }
            // Any kind not listed above lands here and only logs the advertisement start; like
            // kind 27, it does nothing else with the service.
            default: {
                ContinuityService service = (ContinuityService) obj;
                AppLog.info("ContinuityServiceRepository", "startAdvertisement", "start");
                break;
            }
        }
    }

    @Override
    public final boolean test(Object obj) {
        boolean p;
        switch (this.kind) {
            case 0: {
                AwareEndpoint endpoint = (AwareEndpoint) obj;
                // Kind 0 passes only type-4 endpoints that carry a discovery response.
                // ConnectionEventHandler kind 0 reads that response without checking, so the two
                // belong together.
                if (endpoint.isType(4) && endpoint.serviceInfo.hasDiscoveryResponse()) {
                    p = true;
                } else {
                    p = false;
                }
                break;
            }
            case 2:
                p = !((PeerInfo) obj).isAware();
                break;
            case 3:
                p = ((P2pInfo) obj).hasClients();
                break;
            case 4:
                // Kinds 4 and 18 pass a Boolean through unchanged, and kind 8 negates it; a null
                // Boolean throws on unboxing.
                p = ((Boolean) obj).booleanValue();
                break;
            case 5:
                if (((ConnectionListener) obj).kind == 1) {
                    p = true;
                } else {
                    p = false;
                }
                break;
            case 6: {
                AwareEndpoint endpoint = (AwareEndpoint) obj;
                // Kind 6 needs a type-1 endpoint whose peer reports a device info length above
                // zero.
                if (endpoint.isType(1) && endpoint.peer.deviceInfoLen > 0) {
                    p = true;
                } else {
                    p = false;
                }
                break;
            }
            case 7:
                p = ((DeviceIdentity) obj).isReady();
                break;
            case 8:
                p = !((Boolean) obj).booleanValue();
                break;
            case 11:
                if (((ConnectionListener) obj).kind == 1) {
                    p = true;
                } else {
                    p = false;
                }
                break;
            case 13: {
                HubMessage message = (HubMessage) obj;
                // Kind 13 matches a hub message only when type is 1 and sequence is 2; either one
                // alone is not enough.
                if (message.type == 1 && message.sequence == 2) {
                    p = true;
                } else {
                    p = false;
                }
                break;
            }
            case 16: {
                Packet packet = (Packet) obj;
                PacketType packetType = packet.platform;
                // Kind 16 needs one of the two request packet types, and then either the SEM
                // platform flag or bit 1024 of the control flags. For example, flags 0x400 let a
                // request through on other platforms, while flags 0 need SemPlatform.available.
                if ((packetType == PacketType.REQUEST_0x01 || packetType == PacketType.SIMPLE_REQUEST_0x01) &&
                    (SemPlatform.available || (packet.controlFlags & 1024) != 0)) {
                    p = true;
                } else {
                    p = false;
                }
                break;
            }
            case 18:
                p = ((Boolean) obj).booleanValue();
                break;
            case 19:
                p = (((Integer) obj).intValue() == 3);
                break;
            case 22: {
                P2pInfo info = (P2pInfo) obj;
                // Compares by reference with the EMPTY instance, so a separate but equal empty
                // object still passes.
                p = (info != P2pInfo.EMPTY);
                break;
            }
            case 23: {
                Throwable throwable = (Throwable) obj;
                if (throwable instanceof TimeoutException) {
                    p = true;
                } else {
                    p = false;
                }
                break;
            }
            case 24:
                p = ((P2pState) obj != P2pState.NONE);
                break;
            default: {
                // The default test passes packets whose platform is COMMAND, V or EXT_COMMAND.
                PacketType packetType = ((Packet) obj).platform;
                p = (packetType == PacketType.COMMAND || packetType == PacketType.V || packetType == PacketType.EXT_COMMAND);
                break;
            }
        }
        return p;
    }
}
