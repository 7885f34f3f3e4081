/*
 * Network callback serving two kinds of owner. In mode 0 the owner is an NsdDiscoveryRepository:
 * the callback tracks this device's Wi-Fi IPv4 address in discoveryTarget and notifies matching
 * discovered devices when it changes or is lost. In mode 1 the owner is a D2dProtocol: the
 * callback logs captive-portal availability and keeps its wifiInfo and staFrequency current.
 * onAvailable, onLinkPropertiesChanged and onLost hand unhandled modes to the superclass, and a
 * mode that does not match its owner fails with ClassCastException.
 */
package app.nsd;

import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.MloLink;
import android.net.wifi.WifiInfo;
import android.os.Build;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import app.continuity.FrequencySelector;
import app.device4.PrivacyMask;
import app.logging.PluginLog;
import app.util.ActionConsumer;
import app.util.AppLog;
import bluetooth.FieldMatcher;
import wifi.d2d.D2dProtocol;

public final class WifiNetworkCallback extends ConnectivityManager.NetworkCallback {
    public final int mode;
    public final Object owner;

    public WifiNetworkCallback(int i, Object obj) {
        this.mode = i;
        this.owner = obj;
    }

    /**
     * Filters the repository's discovered devices with a FieldMatcher built from the address and
     * passes each match to an ActionConsumer bound to this callback; null is passed when the
     * network is gone, and nothing runs when no devices are known.
     */
    public void notifyWithAddress(String str) {
        ConcurrentHashMap concurrentHashMap = ((NsdDiscoveryRepository) this.owner).discoveredDevices;
        if (!concurrentHashMap.isEmpty()) {
            concurrentHashMap.values().stream().filter(new FieldMatcher(str, 3)).forEach(new ActionConsumer(6, this));
        }
    }

    @Override
    public void onAvailable(Network network) {
        switch (this.mode) {
            case 1:
                ConnectivityManager connectivityManager = ((D2dProtocol) this.owner).connectivityManager;
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                // Capability 17 is NET_CAPABILITY_CAPTIVE_PORTAL and 16 is
                // NET_CAPABILITY_VALIDATED; this branch only logs and changes no state.
                if (networkCapabilities != null && networkCapabilities.hasCapability(17)) {
                    PluginLog.info("D2dProtocol", "mNetworkCallback", "mNetworkCallback onAvailable(): captive portal and validated " + networkCapabilities.hasCapability(16));
                    return;
                }
                return;
            default:
                super.onAvailable(network);
                return;
        }
    }

    @Override
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        switch (this.mode) {
            case 0:
                // Transport 1 is TRANSPORT_WIFI; an update that still has Wi-Fi is ignored, and
                // any other update is handled as a loss of the network.
                if (networkCapabilities.hasTransport(1)) {
                    return;
                }
                AppLog.info("NsdDiscoveryRequestRepository", "handleWifiNetworkLoss", "wifi capability lost");
                notifyWithAddress(null);
                ((NsdDiscoveryRepository) this.owner).discoveryTarget = null;
                return;
            default:
                D2dProtocol d2dProtocol = (D2dProtocol) this.owner;
                // When the transport info is null, the null is stored in wifiInfo but the previous
                // staFrequency is kept.
                d2dProtocol.wifiInfo = (WifiInfo) networkCapabilities.getTransportInfo();
                if (d2dProtocol.wifiInfo == null) {
                    PluginLog.warn("D2dProtocol", "onCapabilitiesChanged", "wifiInfo is null");
                    return;
                }
                PluginLog.debug("D2dProtocol", "onCapabilitiesChanged", d2dProtocol.wifiInfo.toString());
                // From API level 34 a connection may report several MLO links; with fewer than
                // two, the single frequency from WifiInfo is used.
                if (Build.VERSION.SDK_INT >= 34) {
                    List<MloLink> associatedMloLinks = d2dProtocol.wifiInfo.getAssociatedMloLinks();
                    if (associatedMloLinks.size() < 2) {
                        d2dProtocol.staFrequency = d2dProtocol.wifiInfo.getFrequency();
                        return;
                    }
                    PluginLog.debug("D2dProtocol", "updateStaFrequency", "" + associatedMloLinks.size());
                    int bestBand = -1;
                    int bestChannel = 0;
                    // Keeps the channel of the link with the largest band value; on a tie the
                    // first such link wins.
                    for (MloLink mloLink : associatedMloLinks) {
                        int band = mloLink.getBand();
                        if (band > bestBand) {
                            bestBand = band;
                            bestChannel = mloLink.getChannel();
                        }
                    }
                    // band 8 is 6 GHz, band 2 is 5 GHz, band 1 is 2.4 GHz
                    if (bestBand == 8) {
                        // For example, channel 37 gives 37 * 5 + 5950 = 6135 MHz.
                        d2dProtocol.staFrequency = (bestChannel * 5) + 5950;
                        return;
                    }
                    if (bestBand == 2) {
                        d2dProtocol.staFrequency = FrequencySelector.channelToFreq5(bestChannel);
                        return;
                    } else if (bestBand == 1) {
                        d2dProtocol.staFrequency = FrequencySelector.channelToFreq24(bestChannel);
                        return;
                    } else {
                        // Band values other than 8, 2 and 1 fall back to the frequency reported by
                        // WifiInfo.
                        d2dProtocol.staFrequency = d2dProtocol.wifiInfo.getFrequency();
                        return;
                    }
                }
                d2dProtocol.staFrequency = d2dProtocol.wifiInfo.getFrequency();
                return;
        }
    }

    @Override
    public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
        switch (this.mode) {
            case 0:
                NsdDiscoveryRepository nsdDiscoveryRepository = (NsdDiscoveryRepository) this.owner;
                NetworkCapabilities networkCapabilities = nsdDiscoveryRepository.connectivityManager.getNetworkCapabilities(network);
                // Only Wi-Fi networks count; the first IPv4 address in link order is taken and
                // IPv6 addresses are skipped.
                if (networkCapabilities != null && networkCapabilities.hasTransport(1)) {
                    Iterator<LinkAddress> it = linkProperties.getLinkAddresses().iterator();
                    String str = null;
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        InetAddress address = it.next().getAddress();
                        if (address instanceof Inet4Address) {
                            str = address.getHostAddress();
                            break;
                        }
                    }
                    // No IPv4 address, or the address already stored, produces no notification.
                    if (str == null || str.equals(nsdDiscoveryRepository.discoveryTarget)) {
                        return;
                    }
                    // Stored before notifyWithAddress runs; only the masked form is written to the
                    // log.
                    nsdDiscoveryRepository.discoveryTarget = str;
                    AppLog.info("NsdDiscoveryRequestRepository", "onLinkPropertiesChanged", "my wlan ip " + PrivacyMask.maskIpAddress(str));
                    notifyWithAddress(str);
                    return;
                }
                return;
            default:
                super.onLinkPropertiesChanged(network, linkProperties);
                return;
        }
    }

    @Override
    public void onLost(Network network) {
        switch (this.mode) {
            case 0:
                AppLog.info("NsdDiscoveryRequestRepository", "handleWifiNetworkLoss", "no network");
                // Losing the network notifies with a null address and clears the stored one, the
                // same as losing the Wi-Fi transport.
                notifyWithAddress(null);
                ((NsdDiscoveryRepository) this.owner).discoveryTarget = null;
                return;
            default:
                super.onLost(network);
                return;
        }
    }
}
