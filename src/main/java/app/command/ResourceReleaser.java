package app.command;

import app.identity.Advertiser;
import app.identity.DeviceExpiryFilter;
import app.identity.PacketFactory;
import app.mde.device.TimedValue;
import app.util.AppLog;

import bluetooth.CommandKey;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/**
 * One multicast command (ActionCommandCommunicator.commandsById): the callers that asked for it,
 * each with the time of the request and whether it was already published, and the advertisers
 * currently sending it. send() runs after the multicast delay; release() stops everything.
 */
public final class ResourceReleaser {
    /** A caller's request older than this is dropped before the command is sent. */
    public static final long EXPIRY_MILLIS = TimeUnit.SECONDS.toMillis(30);

    public final int commandId;
    public final int type;
    public final byte[] source;
    public final int sendType;
    /** Hands out a fresh advertiser per send (SequenceSupplier). */
    public final Supplier advertisers;
    /** The clock the request times come from. */
    public final Supplier supplier;
    /** caller -> TimedValue(request time, Boolean published). */
    public final HashMap states = new HashMap();
    /** The advertisers still sending this command. */
    public final ArrayList pending = new ArrayList();
    public Advertiser channel;
    public byte[] target;

    public ResourceReleaser(int commandId, int type, byte[] source, int sendType, Supplier advertisers, Supplier supplier) {
        this.commandId = commandId;
        this.type = type;
        this.source = source == null ? new byte[0] : source;
        this.sendType = sendType;
        this.advertisers = advertisers;
        this.supplier = supplier;
        this.target = new byte[0];
    }

    /** Drops expired callers, marks the others published and advertises the command for them. */
    public void send() {
        long now = (Long) supplier.get();
        states.values().removeIf(new DeviceExpiryFilter(4, now));
        if (states.isEmpty()) {
            AppLog.info("ActionCommandCommunicatorImpl", "sendCommand", "no requester left for " + this);
            release();
            return;
        }
        for (Object o : states.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            entry.setValue(new TimedValue(((TimedValue) entry.getValue()).timestamp, Boolean.TRUE));
        }
        channel = (Advertiser) advertisers.get();
        send(source, channel, target);
    }

    /** Advertises the payload on the advertiser until its policy ends it. */
    public void send(byte[] payload, Object channel, Object target) {
        Advertiser advertiser = (Advertiser) channel;
        ActionCommandCommunicator owner = ((SequenceSupplier) advertisers).owner;
        CommandKey packet = ((PacketFactory) owner.commandRegistry).buildPacket(commandId & 0xff, type, payload, (byte[]) target, false);
        if (packet == null) {
            AppLog.error("ActionCommandCommunicatorImpl", "sendCommand", "no packet for " + this);
            advertiser.close();
            return;
        }
        pending.add(advertiser);
        advertiser.start(packet, sendType, () -> {
            pending.remove(advertiser);
            advertiser.close();
        });
    }

    /** Stops every advertiser of this command and forgets its callers. */
    public void release() {
        for (Object o : pending) {
            ((Advertiser) o).close();
        }
        pending.clear();
        states.clear();
        channel = null;
    }

    /** The byte arrays of the list joined in order. */
    public static byte[] merge(List parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object part : parts) {
            byte[] bytes = (byte[]) part;
            out.write(bytes, 0, bytes.length);
        }
        return out.toByteArray();
    }

    @Override
    public String toString() {
        return "MulticastCommand(id=" + commandId + ", type=" + type + ", callers=" + states.size() + ", sending=" + pending.size() + ")";
    }
}
