/*
 * Extends the base network info with the Standard Plus fields. The base fields go to the
 * superclass together with the NETWORK_INFO type, and this class keeps the rest.
 */
package stdplus;

import app.state.ChannelInfo;
import app.state.ChannelRequest;
import app.state.ConnectionState;
import broadcast.BroadcastManagerImpl;

/** The 13-byte form of a peer's network info: the basic fields plus the Standard Plus details. */
public final class StdPlusFullInfo extends BroadcastManagerImpl {
    public final StdPlusFlags flags;
    public final ChannelInfo info;
    public final ChannelFrequency frequency1;
    public final ChannelFrequency frequency2;
    public final ChannelInfo info2;

    public StdPlusFullInfo(ChannelInfo extraInfo, ChannelRequest request, ConnectionState connState, ChannelInfo mainInfo,
                           StdPlusFlags flags, ChannelInfo info, ChannelFrequency frequency1, ChannelFrequency frequency2, ChannelInfo info2) {
        super(extraInfo, request, connState, mainInfo, NETWORK_INFO);
        this.flags = flags;
        this.info = info;
        this.frequency1 = frequency1;
        this.frequency2 = frequency2;
        this.info2 = info2;
    }

    @Override
    public String toString() {
        // The extra fields follow the base string in braces. Frequencies print as chN(freq), for
        // example ch6(2437), and a null field prints as null.
        return super.toString() + "{" + flags + ", " + info + ", " + frequency1 + ", " + frequency2 + ", " + info2 + "}";
    }
}
