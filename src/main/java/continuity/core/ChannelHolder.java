/*
 * Wraps one BroadcastManagerImpl in a final field set at construction.
 */
package continuity.core;

import broadcast.BroadcastManagerImpl;

public final class ChannelHolder {

    public final BroadcastManagerImpl channel;

    public ChannelHolder(BroadcastManagerImpl channel) {
        this.channel = channel;
    }
}
