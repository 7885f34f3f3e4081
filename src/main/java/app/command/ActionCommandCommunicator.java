/*
 * Sends commands as Bluetooth advertisements and turns received command packets into events.
 * sendCommand builds a packet through commandRegistry, registers a ResourceHandle in
 * pendingCommands and starts its Advertiser with a callback that removes that handle. The
 * constructor starts the scan repository behind storage and chains its stream through
 * CommandDispatcher instances in modes 1, 2 and 3; mode 3 decodes each packet and passes new
 * commands of handled types to sendRelay, which createSendFlow and eventSource read. A second
 * chain runs receiveRelay values through CommandDispatcher mode 0 after AppConfig.MULTICAST_DELAY.
 * close empties the pending handles, commandsById and the dedup cache.
 */
package app.command;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;

import api.base.BaseContract;
import app.connection.ActionDispatcher;
import app.connection.SwitchFunction;
import app.continuity.discovery.BleCallbackDispatcher;
import app.device3.ThreadPools;
import app.identity.Advertiser;
import app.identity.BleScanRepository;
import app.identity.PacketFactory;
import app.mde.device.MessageKind;
import app.netutil.ServiceContainer;
import app.nsd.NsdServerRepository;
import app.social.ContinuityCallback;
import app.util.AppLog;
import app.util.StringUtil;
import bluetooth.CommandKey;
import bluetooth.Notifier;
import bluetooth.SourceHolder;
import app.factory.ComponentFactory;
import app.config.AppConfig;
import app.component.ComponentHolder;
import app.repository.ConfigStore;
import app.repository.RequestDispatcher;
import app.task.TaskTarget;
import app.text.StringUtils;

public final class ActionCommandCommunicator implements BaseContract, RequestDispatcher, TaskTarget, lifecycle.LifecycleComponent, controller.DiscoveryController, provider.EventSourceProvider {
    /**
     * Live ResourceHandle entries, at most one per target, low byte, type and sequence, because
     * registerCommand removes a match before adding.
     */
    public final ArrayList pendingCommands = new ArrayList(4);
    /**
     * Looked up by CommandDispatcher mode 0 with the id that comes through receiveRelay; each
     * value is a ResourceReleaser.
     */
    public final HashMap commandsById = new HashMap(4);
    /**
     * Maps each decoded Command to the elapsedRealtime millisecond at which it stops counting as a
     * repeat.
     */
    public final HashMap expiries = new HashMap(16);
    public final W1.a_2 disposables = new W1.a_2(0);
    /**
     * Bluetooth adapter address bytes, filled by CommandDispatcher.test on first need; an empty
     * array when no adapter was available.
     */
    public byte[] cachedAddress;
    /**
     * Holds the slot arrays and counters CommandDispatcher uses to skip repeated commands and
     * foreign targets; close clears its entries.
     */
    public final bluetooth.ActionCommandCommunicator dedupCache;
    public final t2.b_2 sendRelay = new t2.b_2();
    public final t2.b_2 receiveRelay = new t2.b_2();
    public final NsdServerRepository bluetoothProvider;
    public final RequestIdStore requestIdStore;
    public final NsdServerRepository settings;
    public final ConfigStore localAddressHolder;
    public final SourceHolder commandRegistry;
    public final Notifier storage;

    public ActionCommandCommunicator(ComponentHolder manager, ComponentFactory provider, RequestIdStore requestIdProvider) {
        ServiceContainer container = (ServiceContainer) manager;
        this.settings = container.getStoreA();
        this.bluetoothProvider = container.getStoreB();
        this.localAddressHolder = container.getConfigStore();
        ThreadPools threadPool = container.getPageStore();
        this.commandRegistry = provider.getSourceHolder();
        this.storage = provider.getNotifier();
        this.requestIdStore = requestIdProvider;
        this.dedupCache = new bluetooth.ActionCommandCommunicator("ActionCommandCommunicatorImpl");
        BleScanRepository component = (BleScanRepository) this.storage;
        component.startRepository();
        h2.g_2 stream1 = component.getScanStream();
        BleCallbackDispatcher transform = new BleCallbackDispatcher(25);
        h2.i_2 flow = new h2.i_2(stream1, transform, 3);
        // CommandDispatcher.test does not read mode; accept in mode 2 stores each packet in
        // dedupCache, and mode 3 at the end of the chain decodes it.
        CommandDispatcher action = new CommandDispatcher(this, 1);
        h2.i_2 fil = new h2.i_2(flow, action, 3);
        CommandDispatcher packetTransform = new CommandDispatcher(this, 2);
        V1.e_2 flow2 = new h2.i_2(fil, packetTransform, 1);
        CommandDispatcher packetAction = new CommandDispatcher(this, 3);
        ContinuityCallback errorMapper1 = new ContinuityCallback(26);
        c2.f_2 sub = new c2.f_2(packetAction, errorMapper1);
        flow2.j(sub);
        this.disposables.c(sub);
        // Ids passed into receiveRelay reach mode 0 after MULTICAST_DELAY on the default scheduler
        // of threadPool, and mode 0 sends the commandsById entry for that id, if there is one.
        V1.e_2 flow3 = new h2.g_2(this.receiveRelay, 1);
        AppConfig delay = AppConfig.MULTICAST_DELAY;
        long delayDuration = delay.duration;
        V1.e_2 delayedFlow = flow3.c(delayDuration, delay.unit, threadPool.getDefaultScheduler());
        CommandDispatcher delayedAction = new CommandDispatcher(this, 0);
        ContinuityCallback errorMapper2 = new ContinuityCallback(26);
        c2.f_2 delaySub = new c2.f_2(delayedAction, errorMapper2);
        delayedFlow.j(delaySub);
        this.disposables.c(delaySub);
    }

    /**
     * Maps a command type to the mode passed to Advertiser.start: type 6 gives 2, types 41 and 42
     * give 0, and every other type, for example 7, gives 1.
     */
    public static int classifyCommandType(int cmdType) {
        if (cmdType != 6) {
            if (cmdType != 41 && cmdType != 42) {
                return 1;
            }
            return 0;
        }
        return 2;
    }

    // Looks for the last three bytes of id among the 3-byte groups of targetSuffix
    public static boolean isSuffixMatched(byte[] id, byte[] targetSuffix) {
        // A null id counts as length 0, so it fails the check below and is logged instead of
        // throwing.
        int magicLength = id != null ? id.length : 0;

        if (magicLength < 3 || targetSuffix.length < 3) {
            AppLog.error("ActionCommandCommunicatorImpl", "isSuffixMatched", "invalid parameter " + StringUtil.toHex(id) + ", " + StringUtil.toHex(targetSuffix));
            return false;
        }
        boolean found = false;
        int index = 0;
        // Steps by whole groups of three and stops when fewer than three bytes remain, so for a
        // 7-byte targetSuffix only offsets 0 and 3 are compared and the last byte is never read.
        while (true) {
            if (index + 2 >= targetSuffix.length) {
                break;
            }
            if (targetSuffix[index] == id[magicLength - 3] && targetSuffix[index + 1] == id[magicLength - 2] && targetSuffix[index + 2] == id[magicLength - 1]) {
                found = true;
                break;
            }
            index += 3;
        }
        return found;
    }

    /**
     * Cancels and drops, through CommandRemoveFilter, each pending handle with this exact target,
     * low byte, type and high bits of cmdId.
     */
    public final void removeCommandsMatching(MessageKind target, int cmdId, int type) {
        CommandRemoveFilter condition = new CommandRemoveFilter(target, cmdId, type);
        this.pendingCommands.removeIf(condition);
    }

    /**
     * Replaces any pending handle for the same command, then names its Advertiser from cmdId: the
     * low byte follows CMD_, and the bits above it, when non-zero, are appended through
     * StringUtils.concat with an underscore, so cmdId 5 gives CMD_5 and cmdId 0x0305 gives CMD_5
     * followed by that suffix for 3.
     */
    public final ResourceHandle registerCommand(MessageKind target, int cmdId, int type) {
        removeCommandsMatching(target, cmdId, type);
        SourceHolder provider = this.commandRegistry;
        SwitchFunction action = new SwitchFunction(4, provider);
        StringBuilder id = new StringBuilder();
        id.append("CMD_");
        id.append(cmdId & 0xff);
        int seq = cmdId >> 8;
        Advertiser device1 = (Advertiser) action.apply(id.append(seq == 0 ? "" : StringUtils.concat("_", seq)).toString());
        // Both flags are set before the handle is stored and before sendCommand starts the
        // advertiser.
        device1.stopped = true;
        device1.alarmEnabled = true;
        Advertiser device = device1;
        ResourceHandle handle = new ResourceHandle(target, cmdId & 0xff, type, cmdId >> 8, device);
        this.pendingCommands.add(handle);
        return handle;
    }

    /**
     * Counts 1 to 124: 124 becomes 125, which wraps to 1. The new value is written to the
     * preferences under REQUEST_ID with apply, which queues the write instead of waiting for it.
     */
    public final int nextRequestId() {
        RequestIdStore store = this.requestIdStore;
        store.requestId = store.requestId + 1;
        if (store.requestId >= 125) {
            store.requestId = 1;
        }
        SharedPreferences.Editor edit = ((SharedPreferences) store.preferences).edit();
        edit.putInt("REQUEST_ID", store.requestId);
        edit.apply();
        return store.requestId;
    }

    @Override
    public final void close() {
        // disposables is dealt with first, before the repository feeding the chains is closed and
        // the collections they touch are emptied.
        this.disposables.g();
        ((BleScanRepository) this.storage).close();
        ActionDispatcher valFunc = new ActionDispatcher(7);
        // Each pending handle goes to ActionDispatcher mode 7 before the list is cleared, and each
        // releaser to mode 8 before the map is cleared.
        ArrayList list = this.pendingCommands;
        list.forEach(valFunc);
        list.clear();
        ActionDispatcher valFunc2 = new ActionDispatcher(8);
        HashMap map = this.commandsById;
        map.values().forEach(valFunc2);
        map.clear();
        this.dedupCache.entries.clear();
    }

    /**
     * Reads sendRelay, which CommandDispatcher is given each new command of a handled type.
     */
    public final h2.g_2 createSendFlow() {
        t2.b_2 relay = this.sendRelay;
        return StringUtils.observe(relay, relay);
    }

    /** The received commands, which the extended-advertising channel reads for its types 71 and 72. */
    @Override
    public final sources.EventSource eventSource() {
        return (sources.EventSource) createSendFlow();
    }

    public final void sendCommand(MessageKind target, int cmdId, String targetAddr, int type, byte[] data, boolean isEncrypted) {
        // Only the last six characters of targetAddr are used, turned into bytes by hexToBytes, so
        // shorter strings are rejected; for A1B2C3D4E5F6 the target is D4E5F6.
        if (targetAddr.length() < 6) {
            AppLog.error("ActionCommandCommunicatorImpl", "sendCommand", "invalid target : ".concat(targetAddr));
            return;
        }

        // The packet carries only the low byte of cmdId, while registerCommand also keeps the
        // higher bits, so ids that share a low byte still get separate handles.
        int targetId = cmdId & 0xff;
        String substring = targetAddr.substring(targetAddr.length() - 6);
        byte[] targetData = StringUtil.hexToBytes(substring);
        SourceHolder dispatcher = this.commandRegistry;
        CommandKey packet = ((PacketFactory) dispatcher).buildPacket(targetId, type, data, targetData, isEncrypted);

        // A null packet sends nothing and registers no handle.
        if (packet != null) {
            AppLog.info("ActionCommandCommunicatorImpl", "sendCommand", "cmdId=" + targetId + ", cmdType=" + type + ", target=" + StringUtil.toHex(targetData) + (isEncrypted ? ", simple" : ""));
            ResourceHandle resourceHandle = this.registerCommand(target, cmdId, type);
            int classifyCommandType = classifyCommandType(type);
            Advertiser advertiser = (Advertiser) resourceHandle.advertiser;
            // The callback handed to start removes and cancels exactly this command's handle,
            // leaving other handles for the same id in place.
            Runnable onComplete = () -> removeCommandsMatching(target, cmdId, type);
            advertiser.start(packet, classifyCommandType, onComplete);
        }
    }

    /** Stops every pending command with this id (DelayedRetryTask calls it when an advert ends). */
    @Override
    public final void dispatch(MessageKind target, int cmdId) {
        removeCommandsById(target, cmdId);
    }

    /**
     * Unlike removeCommandsMatching, ignores type and the high bits of cmdId, so every pending
     * handle for the target with the same low byte is cancelled.
     */
    public final void removeCommandsById(MessageKind target, int cmdId) {
        CommandIdFilter condition = new CommandIdFilter(target, cmdId);
        this.pendingCommands.removeIf(condition);
    }
}
