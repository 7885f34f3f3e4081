package config;

import android.os.ParcelUuid;

/** Service UUIDs of the BLE advertisements. */
public final class ServiceUuids {
    /** 16-bit service 0xFE2C (registered to the phone maker) in the Bluetooth base UUID. */
    public static final ParcelUuid ADVERTISING = ParcelUuid.fromString("0000fe2c-0000-1000-8000-00805f9b34fb");

    private ServiceUuids() {
    }
}
