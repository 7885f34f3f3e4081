/*
 * Chooses a frequency from a requested ChannelInfo, the station frequency read from primary, and
 * the list of allowed frequencies in secondary. The preferred-list paths first try the band-2
 * channel converted by channelToFreq5, then the station frequency, and fall to a band-based
 * fallback only when neither is listed. The other paths return a 2.4 GHz choice and default to
 * 2437. A result of -1 means no choice for that band.
 */
package app.wifi2;

import app.continuity.FrequencySelector;
import app.state.ChannelInfo;
import app.state.ChannelRequest;
import wifi.d2d.ChannelSource;
import wifi.d2d.D2dProtocol;

import java.util.List;

public final class WifiChannelSelector extends FrequencySelector {
    public WifiChannelSelector(D2dProtocol protocol) {
        super(protocol);
    }

    /**
     * Example: band 2 with the converted channel missing from secondary and station frequency 2437
     * listed returns 2437. If neither is listed the result is -1, which the callers below take as
     * no preference.
     */
    public final int pickPreferredChannel(ChannelInfo channel1) {
        if (channel1.band == 2) {
            int channel5 = FrequencySelector.channelToFreq5(channel1.channel);
            if (((List) this.secondary).contains(channel5)) {
                return channel5;
            }
        }
        int staFrequency = ((D2dProtocol) (ChannelSource) this.primary).getStaFrequency();
        return ((List) this.secondary).contains(staFrequency) ? staFrequency : -1;
    }

    @Override
    public final int selectChannelForMode(ChannelInfo channel1, int frequency) {
        int freq = ((D2dProtocol) (ChannelSource) this.primary).getStaFrequency();
        // Mode values 1 and 2 go to selectDefaultChannel, and the rest add an upper bound on the
        // station frequency. Example: a station at 2462 is kept, while 2472 or 5180 gives 2437.
        if (frequency != 1 && frequency != 2) {
            if (channel1.band == 1) {
                return FrequencySelector.channelToFreq24(channel1.channel);
            }
            // 2437 MHz is 2.4 GHz channel 6
            return (FrequencySelector.is24GhzFreq(freq)) && (freq < 2467)
                    ? freq
                    : 2437;
        }
        return this.selectDefaultChannel(channel1);
    }

    @Override
    public final int selectDefaultChannel(ChannelInfo channel1) {
        ChannelSource channelSource = (ChannelSource) this.primary;
        if (channel1.band == 1) {
            return FrequencySelector.channelToFreq24(channel1.channel);
        }
        D2dProtocol d2dProtocol = (D2dProtocol) channelSource;
        // Unlike selectChannelForMode there is no upper bound, so a station frequency of 2472 is
        // returned as is if is24GhzFreq accepts it.
        return FrequencySelector.is24GhzFreq(d2dProtocol.getStaFrequency())
                ? d2dProtocol.getStaFrequency()
                : 2437;
    }

    @Override
    public final int selectFallbackChannel(ChannelInfo channel1, ChannelRequest request, int frequency) {
        // Example: band 1 at 5180 returns the inherited number for strict requests and the
        // channel's 2.4 GHz frequency otherwise, and band 2 or 3 at 5180 returns 2437. Below 5000
        // every known band returns number, and bands outside 0 to 3 give -1.
        switch (channel1.band) {
            case 0:
                return this.number;

            case 1:
                if (frequency >= 5000) {
                    return request.isStrict() ? this.number : FrequencySelector.channelToFreq24(channel1.channel);
                }
                return this.number;

            case 2:
            case 3:
                return frequency >= 5000 ? 2437 : this.number;
        }

        return -1;
    }

    @Override
    public final int selectFromPreferredList(ChannelInfo channel1, ChannelRequest request) {
        int preferred = pickPreferredChannel(channel1);
        // The station frequency is read again here for the fallback, separately from the read
        // inside pickPreferredChannel.
        return (preferred != -1) ? preferred : this.selectFallbackChannel(
                channel1,
                request,
                ((D2dProtocol) (ChannelSource) this.primary).getStaFrequency()
        );
    }

    /**
     * Both band overrides only call the superclass version.
     */
    @Override
    public final int selectPreferredBand(ChannelInfo channel1, ChannelRequest request, boolean z) {
        return super.selectPreferredBand(channel1, request, z);
    }

    @Override
    public final int selectWithinBandFallback(ChannelInfo channel1, ChannelRequest request, int frequency) {
        // Unlike selectFallbackChannel, for band 2 or 3 a frequency from 2412 to 4999 is returned
        // itself, so 2437 stays 2437, while 5180 gives 2437 only for strict requests.
        switch (channel1.band) {
            case 0:
                return this.number;

            case 1:
                if (frequency >= 2412) {
                    return request.isStrict() ? this.number : FrequencySelector.channelToFreq24(channel1.channel);
                }
                return this.number;

            case 2:
            case 3:
                if (frequency >= 5000) {
                    return request.isStrict() ? 2437 : this.number;
                } else if (frequency >= 2412) {
                    return frequency;
                } else {
                    return this.number;
                }
        }

        return -1;
    }

    @Override
    public final int selectFromPreferredListOrFallback(ChannelInfo channel1, ChannelRequest request) {
        int preferred = pickPreferredChannel(channel1);
        return (preferred != -1) ? preferred : this.selectWithinBandFallback(
                channel1,
                request,
                ((D2dProtocol) (ChannelSource) this.primary).getStaFrequency()
        );
    }

    @Override
    public final int selectPreferredBandOrFallback(ChannelInfo channel1, ChannelRequest request, boolean z) {
        return super.selectPreferredBandOrFallback(channel1, request, z);
    }
}
