package app.social;

import app.mde.device.Packet;

/** Publishes settings updates as packets on its channel. */
public final class SettingsPublisher {
    /** Where the packets go. */
    public interface Channel {
        void send(Packet packet);
    }

    public final Channel channel;

    public SettingsPublisher(Channel channel) {
        this.channel = channel;
    }
}
