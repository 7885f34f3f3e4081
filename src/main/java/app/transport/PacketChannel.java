package app.transport;

import app.component.ComponentHolder;
import app.identity.Advertiser;
import app.util.AppLog;
import bluetooth.AdvertisePacket;

/**
 * One advertising channel of the identity responder (responses or identity packets): it keeps
 * advertising the last packet sent until it is stopped, reset or closed.
 */
public final class PacketChannel {
    public final String tag;
    public final Advertiser advertiser;
    /** A packet is on air. */
    public boolean active;
    /** Sending started and was not stopped since. */
    public boolean started;
    /** The channel can send (not closed). */
    public boolean ready = true;
    /** Responses are enabled on this channel. */
    public boolean enabled = true;
    /** Stop once the current packet's advertising time is over. */
    public boolean stopAfterSend;

    public PacketChannel(String tag, ComponentHolder holder) {
        this.tag = tag;
        this.advertiser = new Advertiser(tag, holder);
    }

    /** Advertises the packet in the mode; completion runs when its advertising time is over. */
    public final void send(AdvertisePacket packet, int mode, Runnable completion) {
        if (!this.ready) {
            AppLog.error(this.tag, "send", "channel is closed");
            return;
        }
        this.active = true;
        this.started = true;
        this.advertiser.start(packet.key, mode, () -> {
            if (this.stopAfterSend) {
                stop();
            }
            completion.run();
        });
    }

    /** Ends a packet whose advertising time ran out by now. */
    public final void tick(long now) {
        this.advertiser.checkTimeout(now);
    }

    public final void stop() {
        this.active = false;
        this.started = false;
        this.stopAfterSend = false;
        this.advertiser.stop();
    }

    public final void reset() {
        stop();
    }

    public final void close() {
        stop();
        this.ready = false;
        this.advertiser.close();
    }
}
