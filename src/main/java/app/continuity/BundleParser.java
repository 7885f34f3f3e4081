/*
 * Turns Android Bundles from the continuity service into value objects. parseNearbyDevice requires
 * a Bluetooth MAC, reads the device type and IP, and passes each nested device-state Bundle to
 * parseScreenState; only the current state is kept in the returned TaggedValue. parseNetwork
 * builds a ContinuityNetworkPolicy and takes the available-interface list either from an explicit
 * key or from a single integer. Every method is static and keeps no state between calls.
 */
package app.continuity;

import app.connection.RequestFilter;

import android.os.Bundle;
import android.os.Parcelable;

import java.util.List;
import java.util.stream.Collectors;

public abstract class BundleParser {

    public static ScreenState parseScreenState(Bundle bundle) {
        ScreenState builder = new ScreenState();
        builder.screenState = 400;
        // Bundle.getInt returns the default 400 both when the key is absent and when it holds a
        // non-int value.
        builder.screenState = bundle.getInt("KEY_SCREEN_STATE", 400);
        bundle.getInt("KEY_CALL_STATE", 500);
        bundle.getInt("KEY_BT_STATE", 600);
        bundle.getInt("KEY_WIFI_STATE", 700);
        bundle.getInt("KEY_CMC_STATE", 800);
        // The no-arg instance only holds the value while it is read; a new ScreenState carrying
        // that value is returned.
        return new ScreenState(builder.screenState);
    }

    public static TaggedValue parseNearbyDevice(Bundle bundle) {
        String btMac = bundle.getString("KEY_BT_MAC");
        // The MAC is the only required key, so callers must handle a null device when it is
        // missing.
        if (btMac == null) {
            return null;
        }
        // The holder's number, primary and secondary fields collect the device type, IP and
        // current state before they are copied into the result.
        FrequencySelector parser = new FrequencySelector(0);
        parser.number = 0;
        bundle.getString("KEY_DISPLAY_NAME");
        parser.number = bundle.getInt("KEY_DEVICE_TYPE", 0);
        bundle.getString("KEY_MODEL_NAME");
        parser.primary = bundle.getString("KEY_IP");
        bundle.getInt("KEY_PORT", -1);

        Parcelable prevStateParcelable = bundle.getParcelable("KEY_PREV_CONTINUITY_DEVICE_STATE");
        if (prevStateParcelable instanceof Bundle) {
            parseScreenState((Bundle) prevStateParcelable);
        }

        Parcelable curStateParcelable = bundle.getParcelable("KEY_CUR_CONTINUITY_DEVICE_STATE");
        // A missing or non-Bundle entry is skipped. Then secondary stays null and the device carries
        // no current state.
        if (curStateParcelable instanceof Bundle) {
            parser.secondary = parseScreenState((Bundle) curStateParcelable);
        }

        bundle.getByteArray("KEY_APP_DATA");
        bundle.getByteArray("KEY_SESSION_KEY");
        bundle.getByte("KEY_FRAME_VERSION", (byte) 0).getClass();
        bundle.getInt("KEY_OOBE_SETUP_STATE", 1301);
        bundle.getByteArray("KEY_RESPONSE_DATA");
        bundle.getByteArray("KEY_PROXIMITY_CONFIG_DATA");
        bundle.getInt("KEY_AUTH_TYPE", 1500);
        bundle.getString("KEY_MODEL_CODE");

        // The casts restore the types of the values stored in the holder; the IP is null when
        // KEY_IP is absent.
        return new TaggedValue(btMac, parser.number, (String) parser.primary, (ScreenState) parser.secondary);
    }

    public static ContinuityNetworkPolicy parseNetwork(Bundle bundle) {
        // Without an explicit default, both values become 0 when their keys are missing.
        int networkType = bundle.getInt("KEY_NETWORK_TYPE");
        int networkTopology = bundle.getInt("KEY_NETWORK_TOPOLOGY");

        int availableWifiInterface = bundle.getInt("KEY_DESIRED_AVAILABLE_WIFI_INTERFACE", 0);
        List availableWifiInterfaces;
        boolean containsKey = bundle.containsKey("KEY_DESIRED_AVAILABLE_WIFI_INTERFACE_LIST");
        // An explicit list takes precedence over the single-integer key read above.
        if (containsKey) {
            availableWifiInterfaces = bundle.getIntegerArrayList("KEY_DESIRED_AVAILABLE_WIFI_INTERFACE_LIST");
        } else {
            // Without a list, the result keeps those entries of BitmaskConstants.BITMASKS that
            // RequestFilter accepts for availableWifiInterface, so it can be empty when that value
            // is 0.
            availableWifiInterfaces = (List) BitmaskConstants.BITMASKS.stream().filter(new RequestFilter(availableWifiInterface, 1)).collect(Collectors.toList());
        }
        int connectedWifiInterface = bundle.getInt("KEY_DESIRED_CONNECTED_WIFI_INTERFACE", 0);
        int requiredWifiNetwork = bundle.getInt("KEY_REQUIRED_WIFI_NETWORK", 0);
        // Connection is assumed (true) and the SSID is null when their keys are absent.
        boolean isWifiInterfaceConnected = bundle.getBoolean("KEY_IS_WIFI_INTERFACE_CONNECTED", true);
        String wifiApSsid = bundle.getString("KEY_WIFI_AP_SSID", null);
        bundle.getBoolean("KEY_IS_ENABLE_WIFI_REQUESTED", false);
        bundle.getInt("KEY_NEED_TO_DISCONNECT_INTERFACE", 0);
        bundle.getInt("KEY_EXPECTED_MCC_RESULT", 1200);

        return new ContinuityNetworkPolicy(networkType, networkTopology, availableWifiInterfaces, connectedWifiInterface, requiredWifiNetwork, isWifiInterfaceConnected, wifiApSsid);
    }
}
