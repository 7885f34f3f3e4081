/*
 * Follows the platform network of one Wi-Fi Aware data path and reports to the AwareDataPath's
 * requestListener. Capability updates record the peer's IPv6 address. Link updates find the local
 * address and, when it changes, mark the peer as having a data path and pass a StatusInfo to the
 * listener's emitter. Loss clears that mark and raises an error unless emitter.f() returns true,
 * and unavailability is handed to the listener. With no listener set, loss and unavailability are
 * ignored and link updates only record the address.
 */
package app.wifi.aware;

import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.aware.WifiAwareNetworkInfo;

import broadcast.BroadcastManagerImpl;
import app.device4.PrivacyMask;
import app.error.ErrorCode;
import app.mde.device.AwarePeer;
import app.mde.device.ConnectionType;
import app.mde.device.StatusInfo;
import app.sharing.AwareTaskDispatcher;
import app.util.AppLog;
import app.util.ErrorWithCode;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.List;
import java.util.function.Consumer;

public final class AwareNetworkCallback extends ConnectivityManager.NetworkCallback {
    /**
     * Local address last reported; a repeat of the same address is not reported again.
     */
    public String lastAddress;
    /**
     * Peer address taken from the capabilities, null until they arrive. It is copied into the
     * StatusInfo, so a link update seen before any capability update reports a null peer.
     */
    public String peerAddress;
    public final AwareDataPath dataPath;

    public AwareNetworkCallback(AwareDataPath dataPath) {
        this.dataPath = dataPath;
    }

    @Override
    public final void onAvailable(Network network) {
        AppLog.i(this.dataPath.logTag, "onAvailable", "");
    }

    @Override
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        WifiAwareNetworkInfo transportInfo = (WifiAwareNetworkInfo) networkCapabilities.getTransportInfo();
        if (transportInfo != null) {
            Inet6Address peerIpv6Addr = transportInfo.getPeerIpv6Addr();
            String hostAddress = peerIpv6Addr != null ? peerIpv6Addr.getHostAddress() : null;
            if (hostAddress != null) {
                // The zone suffix is cut off, so "fe80::1%aware_data0" becomes "fe80::1".
                this.peerAddress = hostAddress.split("%", -1)[0];
                AppLog.d(this.dataPath.logTag, "onCapabilitiesChanged",
                        "peer IP : " + PrivacyMask.maskIpAddress(this.peerAddress));
            }
        }

    }

    @Override
    public final void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
        AwareDataPath awareDataPath = this.dataPath;
        String logTag = awareDataPath.logTag;

        String hostAddress = null;
        NetworkInterface byName = null;
        try {
            List<LinkAddress> linkAddresses = linkProperties.getLinkAddresses();
            InetAddress address;
            // The first link address wins. Only when it gives no address is the interface looked
            // up by name.
            if (!linkAddresses.isEmpty() && (address = linkAddresses.get(0).getAddress()) != null) {
                hostAddress = address.getHostAddress();
            }
            if (hostAddress == null) {
                byName = NetworkInterface.getByName(linkProperties.getInterfaceName());
            }
        } catch (Exception e) {
            // After an exception byName stays null, so the fallback is skipped. Unless an address
            // was already found, the method then ends at the error log below.
            AppLog.exception(logTag, "getHostAddress", e);
        }
        // Fall back to the interface's IPv6 link-local address
        if (byName != null) {
            Enumeration<InetAddress> inetAddresses = byName.getInetAddresses();
            while (inetAddresses.hasMoreElements()) {
                InetAddress nextElement = inetAddresses.nextElement();
                if ((nextElement instanceof Inet6Address) && nextElement.isLinkLocalAddress()) {
                    hostAddress = nextElement.getHostAddress();
                    break;
                }
            }
        }
        if (hostAddress == null) {
            AppLog.e(logTag, "onLinkPropertiesChanged", "fail to get hostAddress");
            return;
        }
        String stripped = hostAddress.split("%", -1)[0];
        // Reporting happens only when the stripped address differs from the last one. lastAddress
        // is updated even when no listener is set.
        if (lastAddress == null || !lastAddress.equals(stripped)) {
            lastAddress = stripped;
            AwareTaskDispatcher awareTaskDispatcher = awareDataPath.requestListener;
            if (awareTaskDispatcher != null) {
                String interfaceName = linkProperties.getInterfaceName();
                StatusInfo statusInfo = new StatusInfo(ConnectionType.AWARE, null, peerAddress, stripped, interfaceName, 0);
                ((AwarePeer) awareTaskDispatcher.primary).hasDataPath = true;
                ((i2.a_2) awareTaskDispatcher.secondary).c(statusInfo);
            }
        }
    }

    @Override
    public final void onLost(Network network) {
        AwareDataPath awareDataPath = this.dataPath;
        if (awareDataPath.requestListener != null) {
            AppLog.e(awareDataPath.logTag, "onLost", "");
            AwareTaskDispatcher listener = awareDataPath.requestListener;
            AwarePeer peer = (AwarePeer) listener.primary;
            // The peer is marked as having no data path and passed to the receiver before the
            // error is raised, so the receiver sees the updated flag.
            peer.hasDataPath = false;
            ((Consumer) ((BroadcastManagerImpl) listener.tertiary).receiver).accept(peer);
            i2.a_2 emitter = (i2.a_2) listener.secondary;
            if (!emitter.f()) {
                ErrorCode none = ErrorCode.NONE;
                emitter.onError(new ErrorWithCode("Connected connection was lost", 304));
            }
        }
    }

    @Override
    public final void onUnavailable() {
        AwareDataPath awareDataPath = this.dataPath;
        if (awareDataPath.requestListener != null) {
            AppLog.e(awareDataPath.logTag, "onUnavailable", "");
            awareDataPath.requestListener.notifyUnavailable();
        }
    }
}
