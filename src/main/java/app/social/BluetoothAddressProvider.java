/*
 * Reads the local Bluetooth hardware address through the repository held in adapterHolder. It
 * returns the address only when it is 17 characters long and not "02:00:00:00:00:00". Any other
 * value, and any exception from the adapter, is logged and turns into null.
 */
package app.social;

import android.bluetooth.BluetoothAdapter;
import app.device2.IrkResolver;
import app.nsd.NsdServerRepository;
import app.util.AppLog;

public final class BluetoothAddressProvider extends IrkResolver {

    public final NsdServerRepository adapterHolder;

    public BluetoothAddressProvider(NsdServerRepository store, NsdServerRepository adapterHolder) {
        super(adapterHolder);
        // The field keeps the first constructor argument, while the superclass is given the second
        // one.
        this.adapterHolder = store;
    }

    public final String getBluetoothAddress() {
        BluetoothAdapter adapter = ((NsdServerRepository) adapterHolder).getBluetoothAdapter();
        if (adapter != null) {
            try {
                String address = adapter.getAddress();
                if (address != null && address.length() == 17
                        && !"02:00:00:00:00:00".equals(address)) {
                    return address;
                }

                // This throw is caught just below, so a rejected address ends the same way as a
                // failing getAddress call: a log entry and a null return.
                throw new IllegalStateException("invalid address=" + address);
            } catch (Exception e) {
                AppLog.errorWithCause("BluetoothApi", "getAddress", e);
            }
        }

        return null;
    }
}
