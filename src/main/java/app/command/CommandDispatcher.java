/*
 * Handles the command stream of ActionCommandCommunicator, choosing its work by mode. test decides
 * whether a scanned packet is meant for this device, whatever the mode. accept in mode 0 sends the
 * ResourceReleaser stored for an id, in mode 2 stores the packet in the owner's dedupCache, and in
 * any other mode decodes the packet into a Command, checks it against the owner's expiries and
 * passes new commands of handled types to sendRelay. Repeats within their expiry and targets meant
 * for other devices go through slot rings in dedupCache instead.
 */
package app.command;

import android.bluetooth.BluetoothAdapter;
import android.os.SystemClock;

import java.util.Arrays;
import java.util.HashMap;

import app.connection.ActionDispatcher;
import app.device2.LocalDeviceRepository;
import app.identity.DeviceExpiryFilter;
import app.mde.device.Command;
import app.mde.device.DeviceKind;
import app.util.ActionConsumer;
import app.util.AppLog;
import app.util.StringUtil;
import bluetooth.Packet;
import app.config.AppConfig;

public final class CommandDispatcher implements Y1.d, Y1.g_2 {
    public final int mode;
    public final ActionCommandCommunicator owner;

    public CommandDispatcher(ActionCommandCommunicator owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void accept(Object obj) {
        DeviceKind item;
        switch (this.mode) {
            case 0:
                // An id with no releaser in commandsById is ignored.
                ResourceReleaser releaser = (ResourceReleaser) this.owner.commandsById.get((Integer) obj);
                if (releaser != null) {
                    AppLog.info("ActionCommandCommunicatorImpl", "listenMulticastSend", "sendCommand " + releaser);
                    releaser.send();
                    return;
                }
                return;
            case 2:
                this.owner.dedupCache.store((Packet) obj, "listenCommandPacket", AppConfig.PACKET_LOG);
                return;
            default:
                Packet packet = (Packet) obj;
                String remoteAddr = packet.label;
                int cmdId = packet.commandId;
                byte cmdType = packet.mode;
                byte[] data = packet.commandData;
                Command command = new Command(cmdId, cmdType, remoteAddr, data);
                // The low four bits index DeviceKind; an index past the last constant throws,
                // which the catch turns into UNKNOWN, so kind 0x1F tries index 15.
                byte kindIndex = (byte) (packet.kind & 0xf);
                try {
                    item = DeviceKind.values()[kindIndex];
                } catch (Exception unused) {
                    item = DeviceKind.UNKNOWN;
                }
                command.deviceType = item;
                // an extended command carries its flags (the LTV key index) in the plain ext flags
                command.flags = packet.platform == bluetooth.PacketType.EXT_COMMAND ? packet.extFlags : packet.controlFlags;
                ActionCommandCommunicator communicator = this.owner;
                HashMap<Command, Long> hashMap = communicator.expiries;
                // Command is the map key, so repeats are found through its equals and hashCode,
                // not by identity.
                Long l = hashMap.get(command);
                long now = SystemClock.elapsedRealtime();

                // A stored expiry at or after now makes this a repeat; an expired entry falls to
                // the else branch and is replaced.
                if (l != null && l.longValue() >= now) {
                    // A repeated command is passed on only when it is not cached yet or after 16 skips
                    bluetooth.ActionCommandCommunicator cache = communicator.dedupCache;
                    ActionDispatcher action = new ActionDispatcher(6);
                    boolean allowed;
                    Object[] objArr = cache.slotData;
                    int length = objArr.length;
                    int index = 0;
                    // sentCount advances before each write and wraps to 0 at slotCount, so new
                    // commands overwrite the slots in turn.
                    while (true) {
                        if (index >= length) {
                            if (++cache.sentCount >= cache.slotCount) {
                                cache.sentCount = 0;
                            }
                            objArr[cache.sentCount] = command;
                            allowed = true;
                            break;
                        }
                        if (command.equals(objArr[index])) {
                            allowed = false;
                            break;
                        }
                        index++;
                    }
                    // retryLimit counts every repeat, so the 17th since the last pass goes through
                    // even when cached, and each pass resets the count.
                    if (++cache.retryLimit > 16) {
                        allowed = true;
                    }
                    if (allowed) {
                        action.accept(command);
                        cache.retryLimit = 0;
                    }
                } else {
                    // Once eight or more entries exist, DeviceExpiryFilter with now runs over the
                    // stored expiries before the new one is added.
                    if (hashMap.size() >= 8) {
                        hashMap.values().removeIf(new DeviceExpiryFilter(3, now));
                    }
                    // The expiry is stored even for types that are not handled, so their repeats
                    // are caught too.
                    hashMap.put(command, Long.valueOf(AppConfig.COMMAND_EXPIRY.toMillis() + now));
                    int type3 = command.commandType;
                    // Only these nine types reach sendRelay; any other type is logged at debug
                    // level.
                    if (type3 == 4 || type3 == 5 || type3 == 6 || type3 == 7 || type3 == 41 || type3 == 42 || type3 == 61 || type3 == 71 || type3 == 72) {
                        AppLog.info("ActionCommandCommunicatorImpl", "handleCmdData", command.toString());
                        communicator.sendRelay.d(command);
                    } else {
                        AppLog.debug("ActionCommandCommunicatorImpl", "handleCmdData", "not handled " + command);
                    }
                }
        }
    }

    @Override
    public final boolean test(Object obj) {
        Packet data = (Packet) obj;
        byte cmdType = data.mode;
        byte[] receivedTarget = data.commandExtra;
        // Without a target the packet is dropped.
        if (receivedTarget == null) {
            AppLog.error("ActionCommandCommunicatorImpl", "isForMe", "target is not valid");
            return false;
        }
        ActionCommandCommunicator communicator = this.owner;
        byte[] localTarget = (byte[]) ((LocalDeviceRepository) communicator.localAddressHolder).lastResponses;
        if (ActionCommandCommunicator.isSuffixMatched(localTarget, receivedTarget)) {
            return true;
        }
        // Types 41 to 59 may also address the adapter address, read once and kept in
        // cachedAddress; types 61 to 69 always count as addressed here, while 40, 60 and 70 get
        // neither rule.
        if (cmdType > 40 && cmdType < 60) {
            if (communicator.cachedAddress == null) {
                BluetoothAdapter adapter = communicator.bluetoothProvider.getBluetoothAdapter();
                if (adapter != null) {
                    communicator.cachedAddress = StringUtil.parseColonHex(adapter.getAddress());
                } else {
                    // An empty array makes isSuffixMatched log and return false for each later
                    // packet, without asking the adapter again.
                    communicator.cachedAddress = new byte[0];
                }
            }

            if (ActionCommandCommunicator.isSuffixMatched(communicator.cachedAddress, data.commandExtra)) {
                return true;
            }
        } else if (cmdType > 60 && cmdType < 70) {
            return true;
        }
        // Packets not meant for this device always return false; their target only goes through
        // the slot ring.
        bluetooth.ActionCommandCommunicator cache = communicator.dedupCache;
        ActionConsumer actionConsumer = new ActionConsumer(8, data);

        byte[][] slotData = cache.slots;

        // A foreign target is reported only when it is not cached yet or after 16 skips
        boolean isNew;
        int index = 0;
        while (true) {
            if (index >= slotData.length) {
                if (++cache.sentCount >= cache.slotCount) {
                    cache.sentCount = 0;
                }
                slotData[cache.sentCount] = receivedTarget;
                isNew = true;
                break;
            }
            if (Arrays.equals(slotData[index], receivedTarget)) {
                isNew = false;
                break;
            }
            index++;
        }

        // maxEntries counts each foreign packet and is reset whenever a target is reported.
        if (++cache.maxEntries > 16) {
            isNew = true;
        }

        if (isNew) {
            actionConsumer.accept(receivedTarget);
            cache.maxEntries = 0;
        }
        return false;
    }
}
