package continuity.core;

import app.broadcast.BroadcastManagerImpl;

public final class ChannelHolder {

    public final BroadcastManagerImpl channel;

    public ChannelHolder(BroadcastManagerImpl channel) {
        this.channel = channel;
    }
}
