/*
 * Holds lazily created Wi-Fi and Wi-Fi Direct managers and a P2P channel. It offers P2P address
 * lookup, hotspot state, scan control and peer discovery, preferring vendor services when
 * SemPlatform.available is true and otherwise using public WifiP2pManager calls. Each field is set
 * on first use and reused, so a Context passed in later does not replace it. Results reach the
 * caller's ResultConsumer, sometimes only when the framework calls back. A failed lookup or
 * discovery is reported as "" or -100 instead of being thrown.
 */
package app.device4;

import app.connection.SwitchFunction;

import android.content.Context;
import android.net.MacAddress;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;

import app.util.AppLog;
import com.samsung.android.wifi.SemWifiManager;
import com.samsung.android.wifi.p2p.SemWifiP2pManager;

import java.lang.reflect.Method;
import java.util.function.Consumer;

import wifi.p2p.ActionCallback;
import wifi.p2p.ResultConsumer;

public final class WifiP2pApi {
    public WifiP2pManager p2pManager;
    public WifiP2pManager.Channel channel;
    public SemWifiP2pManager semP2pManager;
    public WifiManager wifiManager;
    public SemWifiManager semWifiManager;

    public final void getP2pAddress(Context appContext, ResultConsumer callback) {
        String address;
        // From SDK 33 on the vendor platform, the factory P2P MAC is read directly. Elsewhere the
        // address comes from requestDeviceInfo.
        if (SemPlatform.available && Build.VERSION.SDK_INT >= 33) {
            if (semP2pManager == null) {
                semP2pManager = (SemWifiP2pManager) appContext.getSystemService("sem_wifi_p2p");
            }
            if (semP2pManager != null) {
                try {
                    AppLog.info("WifiApi", "getP2pAddress", "calling getP2pFactoryMacAddress");
                    // A null address and any reflective failure both end as the empty string.
                    MacAddress macAddress = (MacAddress) SemWifiP2pManager.class.getMethod("getP2pFactoryMacAddress").invoke(semP2pManager);
                    if (macAddress != null) {
                        address = macAddress.toString();
                    } else {
                        address = "";
                    }
                } catch (Exception e) {
                    AppLog.errorWithCause("WifiApi", "getP2pFactoryMacAddress", e);
                    address = "";
                }
                // On this path the callback runs synchronously, before getP2pAddress returns.
                callback.accept(address);
            } else {
                callback.accept("");
            }
        } else {
            WifiP2pManager p2pManager = getP2pManager(appContext);
            WifiP2pManager.Channel p2pChannel = getP2pChannel(appContext);
            // requestDeviceInfo needs both a manager and a channel, so a missing one is reported
            // as "" at once.
            if (p2pManager == null || p2pChannel == null) {
                callback.accept("");
                return;
            }
            AppLog.info("WifiApi", "getP2pAddress", "calling requestDeviceInfo");
            try {
                // The address arrives later through DeviceAddressListener. Only an exception
                // thrown by the request itself is reported here as "".
                p2pManager.requestDeviceInfo(p2pChannel, new DeviceAddressListener(callback));
            } catch (Exception e2) {
                AppLog.errorWithCause("WifiApi", "getP2pAddress", e2);
                callback.accept("");
            }
        }
    }

    public final boolean isHotspotEnabled(Context appContext) {
        if (SemPlatform.available) {
            try {
                // The 0 left when no state can be read falls outside the accepted values below, so
                // it counts as off.
                int wifiApState = 0;
                // SDK 29 and below read the state through a vendor member on WifiManager. Later
                // versions use the vendor Wi-Fi service.
                if (Build.VERSION.SDK_INT <= 29) {
                    WifiManager wifiManager = getWifiManager(appContext);
                    try {
                        Object obj = wifiManager.getClass().getMethod("semGetWifiApState").invoke(wifiManager);
                        if (obj != null) {
                            wifiApState = (int) obj;
                        }
                    } catch (Exception e) {
                        AppLog.errorWithCause("WifiApi", "isHotspotEnabled", e);
                    }
                } else {
                    if (semWifiManager == null) {
                        semWifiManager = (SemWifiManager) appContext.getSystemService("sem_wifi");
                    }
                    if (semWifiManager != null) {
                        wifiApState = semWifiManager.getWifiApState();
                    }
                }
                AppLog.info("WifiApi", "isHotspotEnabled", "wifiApState : " + wifiApState);
                // Only states 12 and 13 count as on. Every other value gives false.
                if (wifiApState == 13 || wifiApState == 12) {
                    return true;
                }
            } catch (Exception e2) {
                AppLog.errorWithCause("WifiApi", "isHotspotEnabled", e2);
            }
        }
        return false;
    }

    public final boolean setAllowWifiScan(Context appContext, boolean allow) {
        if (SemPlatform.available) {
            if (semWifiManager == null) {
                semWifiManager = (SemWifiManager) appContext.getSystemService("sem_wifi");
            }
            if (semWifiManager != null) {
                try {
                    AppLog.info("WifiApi", "setAllowWifiScan", "enable : " + allow);
                    // True is returned only when this reflective call completes. A missing service
                    // or a failed call gives false.
                    SemWifiManager.class.getMethod("setAllowWifiScan", boolean.class).invoke(semWifiManager, allow);
                    return true;
                } catch (Exception e) {
                    AppLog.errorWithCause("WifiApi", "setAllowWifiScan", e);
                    return false;
                }
            }
        }
        return false;
    }

    public final WifiP2pManager getP2pManager(Context appContext) {
        if (p2pManager == null) {
            p2pManager = (WifiP2pManager) appContext.getSystemService("wifip2p");
        }
        return p2pManager;
    }

    public final WifiP2pManager.Channel getP2pChannel(Context appContext) {
        WifiP2pManager p2pManager;
        if (channel == null && (p2pManager = getP2pManager(appContext)) != null) {
            // The channel is created once on the main looper, with no channel listener. Later
            // calls reuse it.
            channel = p2pManager.initialize(appContext, appContext.getMainLooper(), null);
        }
        return channel;
    }

    public final WifiManager getWifiManager(Context appContext) {
        if (wifiManager == null) {
            wifiManager = (WifiManager) appContext.getSystemService("wifi");
        }
        return wifiManager;
    }

    /**
     * Tries one discovery route per call. A peer without an address gets -100 at once. Otherwise
     * discovery is restricted to the frequency when the manager supports that. Next comes the
     * vendor channel-number route while the hotspot is off. Failing both, plain discoverPeers
     * runs. The peer is used only for the address check.
     */
    public static void discoverPeers(WifiP2pApi wifiP2pApi, ResultConsumer callback, WifiP2pManager p2pManager, WifiP2pManager.Channel channel, int frequency, Context appContext, SwitchFunction switchFunction, WifiP2pDevice peer) {
        String address = null;
        if (peer != null) {
            address = peer.deviceAddress;
        }
        if (address == null || address.isEmpty()) {
            callback.accept(-100);
            return;
        }
        if (p2pManager.isChannelConstrainedDiscoverySupported()) {
            p2pManager.discoverPeersOnSpecificFrequency(channel, frequency, createActionListener("discoverPeersOnSpecificFrequency " + frequency, callback));
            return;
        }
        // The vendor route is skipped while the hotspot is on, and plain discovery runs instead.
        if (SemPlatform.available && !wifiP2pApi.isHotspotEnabled(appContext)) {
            if (wifiP2pApi.semP2pManager == null) {
                wifiP2pApi.semP2pManager = (SemWifiP2pManager) appContext.getSystemService("sem_wifi_p2p");
            }
            SemWifiP2pManager semManager = wifiP2pApi.semP2pManager;
            if (semManager != null) {
                // The platform API takes a channel number rather than a frequency
                Integer channelNumber = (Integer) switchFunction.apply(frequency);
                try {
                    Method m = semManager.getClass().getMethod("discoverPeersOnSpecificChannel", int.class, SemWifiP2pManager.ActionListener.class);
                    // ActionResultListener reports success as 100 and failure as the framework
                    // reason code.
                    m.invoke(semManager, channelNumber, new ActionResultListener(callback));
                    return;
                } catch (Exception e) {
                    AppLog.errorWithCause("WifiApi", "discoverPeersOnSpecificFrequency", e);
                    // A reflective failure reports -100 and does not fall back to plain
                    // discoverPeers.
                    callback.accept(-100);
                    return;
                }
            }
        }
        p2pManager.discoverPeers(channel, createActionListener("discoverPeers", callback));
    }

    /**
     * Loads the vendor Aware manager class by name and calls a no-argument member on the system
     * service. A null result or any failure, including a missing class, gives false, logged under
     * the member's name.
     */
    public static boolean callAwareBooleanMethod(Context appContext, String methodName) {
        try {
            Class<?> clazz = Class.forName("com.samsung.android.wifi.aware.SemWifiAwareManager");
            Method method = clazz.getMethod(methodName);
            Object ret = method.invoke(appContext.getSystemService("sem_wifi_aware"));
            if (ret != null) {
                return (boolean) ret;
            }
        } catch (Exception e) {
            AppLog.errorWithCause("WifiApi", methodName, e);
        }
        return false;
    }

    public static ActionCallback createActionListener(String tag, Consumer callback) {
        // Each listener logs its tag when it is created, so every requested action appears in the
        // log before its result.
        AppLog.info("WifiApi", "createActionListener", tag);
        return new ActionCallback(tag, callback, 1);
    }
}
