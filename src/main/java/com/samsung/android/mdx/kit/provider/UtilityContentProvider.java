/*
 * Serves utility provider calls about local connectivity: handleCall maps each call name to a
 * query or action on a connectivity controller and returns the answer in a new Bundle. The
 * controller is fetched from storage on first use and cached. Counts and limits are chosen by the
 * connection type string in the extras, and the state query packs Wi-Fi, Bluetooth and Wi-Fi Aware
 * status into bit flags. The Bluetooth, Wi-Fi scan and discovery actions run through
 * runBluetoothOperation, which clears the caller's binder identity around them. Unknown call names
 * return null.
 */
package com.samsung.android.mdx.kit.provider;

import app.util.AppLog;
import app.util.StringUtil;

import continuity.provider.AbstractContinuityProvider;
import continuity.provider.ConnectivityAction;

import android.bluetooth.BluetoothAdapter;
import android.net.wifi.aware.WifiAwareManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;

import app.mde.device.ConnectionType;
import app.mde.device.LocalDevice;
import app.mde.device.MessageKind;

import gateway.GatewayProvider;

import app.device2.LocalDeviceRepository;

import app.wifi.aware.AwareResourceChecker;
import app.wifi.aware.WifiStateManagerImpl;
import app.wifi.aware.WifiStateMonitor;

import app.netutil.ServiceContainer;

import app.nsd.NsdServerRepository;

public class UtilityContentProvider extends AbstractContinuityProvider {
    private static final String TAG = "UtilityContentProvider";

    /**
     * Set by getConnectivityController on first use; the cases below cast it to
     * AwareResourceChecker.
     */
    public GatewayProvider connectivityController;

    @Override
    public final Bundle handleCall(String uri, Bundle extras) {
        String connectionType;
        // Extras are optional here; without them the connection type is null, which matches none
        // of the type names below.
        if (extras != null) {
            connectionType = extras.getString("connectivity_key_connection_type", null);
        } else {
            connectionType = null;
        }
        // Logged before dispatch, even for unknown call names.
        AppLog.debug(TAG, "handleCall", "method = " + uri + ", " + connectionType);

        Bundle retBundle;
        switch (uri) {
            case "connectivity_get_connected_count": {
                GatewayProvider controller = getConnectivityController();
                ConnectionType awareType = ConnectionType.AWARE;
                int connectedCount = 0;
                // The type string must equal an enum constant name exactly, such as "AWARE"; a
                // null, unknown or differently cased value leaves the count at 0.
                if (awareType.name().equals(connectionType)) {
                    connectedCount = ((AwareResourceChecker) controller).getConnectedCount(awareType);
                } else {
                    ConnectionType p2pType = ConnectionType.P2P;
                    if (p2pType.name().equals(connectionType)) {
                        connectedCount = ((AwareResourceChecker) controller).getConnectedCount(p2pType);
                    } else {
                        ConnectionType lanType = ConnectionType.LAN;
                        if (lanType.name().equals(connectionType)) {
                            connectedCount = ((AwareResourceChecker) controller).getConnectedCount(lanType);
                        }
                    }
                }
                retBundle = new Bundle();
                retBundle.putInt("connectivity_key_current_connected_count", connectedCount);
                return retBundle;
            }
            case "connectivity_get_max_client_count": {
                GatewayProvider controller = getConnectivityController();
                int maxClientCount = 0;
                // Only AWARE yields a limit; for P2P and LAN the branch just calls getClass on the
                // controller, so the reported maximum stays 0.
                if (ConnectionType.AWARE.name().equals(connectionType)) {
                    maxClientCount = ((AwareResourceChecker) controller).getMaxClientCount();
                } else if (ConnectionType.P2P.name().equals(connectionType)) {
                    controller.getClass();
                } else if (ConnectionType.LAN.name().equals(connectionType)) {
                    controller.getClass();
                }
                retBundle = new Bundle();
                retBundle.putInt("connectivity_key_max_client_count", maxClientCount);
                return retBundle;
            }
            // These four calls answer under key_api_operation_result, which is true only when the
            // chosen operation reports success.
            case "allow_wifi_scan":
                return runBluetoothOperation(ConnectivityAction.ALLOW_WIFI_SCAN, extras);
            case "set_protocol_x_discovery":
                return runBluetoothOperation(ConnectivityAction.SET_PROTOCOL_X_DISCOVERY, extras);
            case "enable_bluetooth":
                return runBluetoothOperation(ConnectivityAction.ENABLE_BLUETOOTH, extras);
            case "disable_bluetooth":
                return runBluetoothOperation(ConnectivityAction.DISABLE_BLUETOOTH, extras);
            case "get_state": {
                AwareResourceChecker checker = (AwareResourceChecker) getConnectivityController();
                WifiStateMonitor stateMonitor = ((WifiStateManagerImpl) checker.featureFlags).settings;
                // Bit flags: 1 and 2 from the Wi-Fi state, 4 Bluetooth on, 8 Wi-Fi Aware attached
                int state = ((WifiStateManagerImpl) checker.featureFlags).wifiEnabled ? 1 : 0;
                if (stateMonitor.wifiConnected) {
                    state |= 2;
                }
                BluetoothAdapter adapter = ((NsdServerRepository) checker.wifiStateSource).getBluetoothAdapter();
                boolean bluetoothEnabled = false;
                if (adapter != null) {
                    // An exception from the adapter is logged and counted as Bluetooth off; a null
                    // adapter also leaves bit 4 clear.
                    try {
                        bluetoothEnabled = adapter.isEnabled();
                    } catch (Exception e) {
                        AppLog.errorWithCause("BluetoothApi", "isBluetoothEnabled", e);
                    }
                }
                if (bluetoothEnabled) {
                    state |= 4;
                }
                // On API levels below 31 the Aware check is skipped, so bit 8 is never set there.
                if (Build.VERSION.SDK_INT >= 31) {
                    WifiAwareManager wifiAwareManager = checker.wifiAwareManager;
                    if (wifiAwareManager != null && wifiAwareManager.isDeviceAttached()) {
                        state |= 8;
                    }
                }
                // Example: Wi-Fi on and connected, Bluetooth off and Aware attached gives 1 | 2 |
                // 8 = 11.
                retBundle = new Bundle();
                retBundle.putInt("key_state", state);
                return retBundle;
            }
            case "get_available_count": {
                GatewayProvider controller = getConnectivityController();
                ConnectionType awareType = ConnectionType.AWARE;
                int availableCount = 0;
                // Same type matching as the connected count: anything but an exact AWARE, P2P or
                // LAN name leaves 0.
                if (awareType.name().equals(connectionType)) {
                    availableCount = ((AwareResourceChecker) controller).getAvailableCount(awareType);
                } else {
                    ConnectionType p2pType = ConnectionType.P2P;
                    if (p2pType.name().equals(connectionType)) {
                        availableCount = ((AwareResourceChecker) controller).getAvailableCount(p2pType);
                    } else {
                        ConnectionType lanType = ConnectionType.LAN;
                        if (lanType.name().equals(connectionType)) {
                            availableCount = ((AwareResourceChecker) controller).getAvailableCount(lanType);
                        }
                    }
                }
                retBundle = new Bundle();
                retBundle.putInt("key_available_count", availableCount);
                return retBundle;
            }
            case "is_ble_extended_adv_supported": {
                retBundle = new Bundle();
                AwareResourceChecker checker = (AwareResourceChecker) getConnectivityController();
                // Computed once and cached on the checker; below API 34 it is false without asking
                // the repository, and later calls return the cached value.
                if (checker.bleExtendedAdvSupported == null) {
                    checker.bleExtendedAdvSupported = Build.VERSION.SDK_INT >= 34
                            && ((NsdServerRepository) checker.wifiStateSource).isBleExtendedAdvSupported();
                }
                retBundle.putBoolean("key_is_supported", checker.bleExtendedAdvSupported);
                return retBundle;
            }
            case "is_aware_softap_concurrency_supported": {
                retBundle = new Bundle();
                AwareResourceChecker checker = (AwareResourceChecker) getConnectivityController();
                // The support flag is refreshed by this call before it is read.
                checker.updateAwareSoftApConcurrencySupport();
                retBundle.putBoolean("key_is_supported", checker.awareSoftApConcurrencySupported);
                return retBundle;
            }
            case "get_this_device_identity": {
                retBundle = new Bundle();
                // The local device is taken from the Wi-Fi repository's cacheLock field; its
                // device and account ids go out as hex strings.
                LocalDevice deviceState = (LocalDevice) ((ServiceContainer) getStorage()).getWifiRepository().cacheLock;
                AppLog.debug(TAG, "getThisDeviceIdentity", deviceState.toString());
                retBundle.putString("device_id", StringUtil.toHex(deviceState.getDeviceId()));
                retBundle.putString("account_id", StringUtil.toHex(deviceState.getAccountId()));
                return retBundle;
            }
            default:
                return null;
        }
    }

    /**
     * Runs one connectivity action and reports its boolean result. The caller's binder identity is
     * cleared first, so the Bluetooth and Wi-Fi calls run as this process, and it is restored just
     * before the result is returned. Missing input or a failing operation leaves the result false.
     */
    public final Bundle runBluetoothOperation(ConnectivityAction byIp, Bundle bundle) {
        boolean ret = false;

        long callingId = Binder.clearCallingIdentity();
        GatewayProvider connectivityController = getConnectivityController();

        int ordinal = byIp.ordinal();
        // Branches on the action's declaration position, not its name: 0 enables Bluetooth, 1
        // disables it, 2 sets Wi-Fi scan permission and 3 sets discovery, so reordering
        // ConnectivityAction changes which branch runs. Any other position throws.
        switch (ordinal) {
            case 0:
                BluetoothAdapter adapter = ((NsdServerRepository) ((AwareResourceChecker) connectivityController).wifiStateSource).getBluetoothAdapter();
                ret = false;
                if (adapter != null) {
                    // Failures from the adapter are logged and reported as false.
                    try {
                        ret = adapter.enable();
                    } catch (Exception e) {
                        AppLog.errorWithCause("BluetoothApi", "enableBluetooth", e);
                    }
                }
                break;
            case 1:
                BluetoothAdapter adapter1 = ((NsdServerRepository) ((AwareResourceChecker) connectivityController).wifiStateSource).getBluetoothAdapter();
                ret = false;
                if (adapter1 != null) {
                    try {
                        ret = adapter1.disable();
                    } catch (Exception e) {
                        AppLog.errorWithCause("BluetoothApi", "disableBluetooth", e);
                    }
                }
                break;
            case 2:
                // Without a bundle nothing is changed and false is returned; a missing key_enable
                // is read as false.
                if (bundle != null) {
                    boolean flag = bundle.getBoolean("key_enable", false);
                    WifiStateManagerImpl wifiStateManagerImpl = (WifiStateManagerImpl) ((AwareResourceChecker) connectivityController).featureFlags;
                    if (wifiStateManagerImpl.wifiHelper.setAllowWifiScan(wifiStateManagerImpl.context, flag)) {
                        ret = true;
                    }
                }
                break;
            case 3:
                if (bundle != null) {
                    boolean enable = bundle.getBoolean("key_enable", false);
                    ((AwareResourceChecker) connectivityController).setDiscovery(MessageKind.REQUEST, enable);
                    // Reported as true whenever a bundle was given; setDiscovery's outcome is not
                    // checked.
                    ret = true;
                }
                break;
            default:
                throw new IncompatibleClassChangeError();
        }

        AppLog.info("UtilityContentProvider", "doOperation", byIp + ", ret=" + ret);
        Bundle resultBundle = new Bundle();
        resultBundle.putBoolean("key_api_operation_result", ret);
        Binder.restoreCallingIdentity(callingId);
        return resultBundle;
    }

    /**
     * Fetches the controller from the storage container on the first call and returns the cached
     * instance afterwards.
     */
    public final GatewayProvider getConnectivityController() {
        if (this.connectivityController == null) {
            this.connectivityController = ((ServiceContainer) getStorage()).getGatewayProvider();
        }
        return this.connectivityController;
    }
}
