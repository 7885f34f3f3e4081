package app.store;

import android.net.wifi.aware.PublishConfig;
import android.net.wifi.aware.SubscribeConfig;

import app.mde.device.DeviceKind;
import app.mde.device.ObjectPair;

/**
 * What the Wi-Fi chip tells about this device and about a peer's advertised Wi-Fi attribute
 * (4 bytes). StandardPlusRepository answers from the maker's extended Wi-Fi interface; the
 * defaults are a plain Android device's answers, with none of those extensions.
 */
public interface DeviceStore {

    /** The channel of a frequency in MHz (2.4, 5 and 6 GHz bands); 0 for none. */
    static int toChannel(int frequency) {
        if (frequency == 2484) {
            return 14;
        }
        if (frequency >= 2412 && frequency < 2484) {
            return (frequency - 2407) / 5;
        }
        if (frequency == 5935) {
            return 2;
        }
        if (frequency > 5950 && frequency <= 7115) {
            return (frequency - 5950) / 5;
        }
        if (frequency >= 5000 && frequency <= 5950) {
            return (frequency - 5000) / 5;
        }
        return 0;
    }

    default boolean isStandardPlus() {
        return false;
    }

    default boolean isUsdSupported() {
        return false;
    }

    default boolean isUsdEnabled() {
        return false;
    }

    default void setUsdEnabledForPublish(PublishConfig publishConfig) {
    }

    default void setUsdEnabledForSubscribe(SubscribeConfig subscribeConfig) {
    }

    default boolean isMyP2pHotspotConcurrencySupported() {
        return false;
    }

    default boolean isMyTdlsEnabled() {
        return false;
    }

    /** The band of this device's current Wi-Fi connection; 0 when unknown. */
    default int getMyConnectedBand() {
        return 0;
    }

    /** This device's network information for a peer; empty when the chip gives none. */
    default byte[] getNetworkInfo() {
        return new byte[0];
    }

    default int frequencyToChannel(int frequency) {
        return toChannel(frequency);
    }

    /** The band of the peer's connection, from its attribute; 0 when unknown. */
    default int getConnectedBand(byte[] attr) {
        return 0;
    }

    /** The frequency to use with the peer, from its attribute; 0 when unknown. */
    default int getFrequency(byte[] attr, DeviceKind deviceType) {
        return 0;
    }

    /** (channel, frequency) for the peer. */
    default ObjectPair getChannelAndFrequency(byte[] attr) {
        int frequency = getFrequency(attr, DeviceKind.NOTEBOOK);
        return new ObjectPair(toChannel(frequency), frequency);
    }

    default boolean isContinuitySupported(byte[] attr) {
        return false;
    }

    default boolean isLanDiscoverySupported(byte[] attr) {
        return false;
    }

    default boolean hasConnectionMode(byte[] attr) {
        return false;
    }

    default boolean isP2pHotspotConcurrencySupported(byte[] attr) {
        return false;
    }

    default void close() {
    }
}
