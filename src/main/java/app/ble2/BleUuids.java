/*
 * Holds the UUIDs that identify the GATT service, its characteristic and its descriptors, and
 * builds a local primary service from them. createService nests one characteristic with two
 * descriptors under one primary service; the callback handler looks up the same UUIDs on a
 * discovered remote service.
 */
package app.ble2;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

public abstract class BleUuids {
    public static final UUID SECONDARY_SERVICE_UUID = UUID.fromString("00001805-0000-1000-8000-00805f9b34fb");
    public static final UUID CURRENT_TIME_UUID = UUID.fromString("00002a2b-0000-1000-8000-00805f9b34fb");
    /**
     * Same UUID value as NOTIFY_CONFIG_UUID, so a check against either one matches the same
     * descriptor.
     */
    public static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final UUID PRIMARY_SERVICE_UUID = UUID.fromString("0000fd7e-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_CHARACTERISTIC_UUID = UUID.fromString("0000aa2b-0000-1000-9000-00609f1bfd7e");
    public static final UUID WRITE_DESCRIPTOR_UUID = UUID.fromString("0000aa01-0000-1000-9000-00609f1bfd7e");
    public static final UUID NOTIFY_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static BluetoothGattService createService() {
        final BluetoothGattService service = new BluetoothGattService(PRIMARY_SERVICE_UUID, 0);
        // The two integers are the property and permission bitmasks of the characteristic; the
        // descriptors below reuse 17 as their permission mask.
        final BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(WRITE_CHARACTERISTIC_UUID, 30, 17);
        final BluetoothGattDescriptor config = new BluetoothGattDescriptor(WRITE_DESCRIPTOR_UUID, 17);
        final BluetoothGattDescriptor cccd = new BluetoothGattDescriptor(NOTIFY_CONFIG_UUID, 17);
        characteristic.addDescriptor(config);
        characteristic.addDescriptor(cccd);
        service.addCharacteristic(characteristic);
        return service;
    }
}
