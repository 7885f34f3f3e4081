/*
 * Turns the hub match for one request packet into a requester entry, returning the entry only when
 * one was added and RequestEntry.NONE otherwise.
 */
package app.identity;

import app.bluetooth.RequestPacket;
import app.mde.device.ContactMatch;
import app.mde.device.VisibilityLevel;
import app.requester.RequestEntry;
import app.rx.functions.Mapper;

import java.util.concurrent.ConcurrentHashMap;

public final class RequestResultMapper implements Mapper {
    public final RequestPacketListener listener;
    public final long timestamp;
    public final RequestPacket packet;

    public RequestResultMapper(RequestPacketListener listener, long timestamp, RequestPacket packet) {
        this.listener = listener;
        this.timestamp = timestamp;
        this.packet = packet;
    }

    @Override
    public final Object apply(Object o) {
        ContactMatch match = (ContactMatch) o;
        RequestPacketListener listener = this.listener;
        ConcurrentHashMap requesters = listener.requesters;
        VisibilityLevel visibility = listener.visibility;
        boolean screenOn = listener.screenOn;
        // Rejects an invalid match, a device not owned by self under MY_DEVICE_ONLY, and, with the
        // screen off, a match not allowed off-screen.
        if (!match.isValid() || visibility == VisibilityLevel.MY_DEVICE_ONLY && !match.owner.isSelf()
                || !screenOn && !match.allowedOffScreen) {
            return RequestEntry.NONE;
        }
        // Every accepted request refreshes lastRequestTime, even when no entry is added.
        long time = listener.lastRequestTime = timestamp;
        RequestEntry entry = (RequestEntry) requesters.get(match.device.address);
        int added = 0;
        // A new entry replaces the old one when none exists or the match's hash code has changed;
        // an identical repeat leaves the map untouched and yields NONE.
        if (entry == null || entry.matchHash != match.hashCode()) {
            RequestPacket requestPacket;
            entry = new RequestEntry((requestPacket = packet).address);
            entry.addRssi(requestPacket.rssi, 0);
            entry.payload = requestPacket.payload;
            entry.match = match;
            entry.matchHash = match.hashCode();
            entry.flags = requestPacket.flags;
            requesters.put(entry.address, entry);
            added = 1;
        }
        // Capability bit 0x10 refreshes the time that isCapabilityStale reads.
        if ((entry.capabilities & 0x10) != 0) {
            listener.lastCapabilityTime = time;
        }
        if (added != 0) {
            return entry;
        }
        return RequestEntry.NONE;
    }
}
