/*
 * Forwards the Wi-Fi Direct device address from a device-info query to a ResultConsumer. It
 * substitutes the empty string when the framework reports no device.
 */
package app.device4;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;

import wifi.p2p.ResultConsumer;

public final class DeviceAddressListener implements WifiP2pManager.DeviceInfoListener {
    public final ResultConsumer callback;

    public DeviceAddressListener(ResultConsumer callback) {
        this.callback = callback;
    }

    @Override
    public final void onDeviceInfoAvailable(WifiP2pDevice device) {
        String address;
        if (device != null) {
            address = device.deviceAddress;
        } else {
            address = "";
        }
        callback.accept(address);
    }
}
