package app.action;

import android.bluetooth.BluetoothDevice;

import java.util.Objects;

import app.device4.PrivacyMask;

/**
 * The requester of a request a channel server received: its address and the kind of server it
 * came through (0 GATT, 1 BLE CoC, 2 TCP, 3 Wi-Fi Aware, 4 extended advertising).
 */
public final class PeerAddress {
    public final String address;
    public final int channelKind;
    public final BluetoothDevice device;

    public PeerAddress(String address, int channelKind) {
        this(address, channelKind, null);
    }

    public PeerAddress(BluetoothDevice device) {
        this(device.getAddress(), 0, device);
    }

    private PeerAddress(String address, int channelKind, BluetoothDevice device) {
        this.address = address;
        this.channelKind = channelKind;
        this.device = device;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PeerAddress && ((PeerAddress) o).channelKind == channelKind
                && Objects.equals(((PeerAddress) o).address, address);
    }

    @Override
    public int hashCode() {
        return Objects.hash(address, channelKind);
    }

    @Override
    public String toString() {
        return PrivacyMask.maskDeviceId(address) + "/" + channelKind;
    }
}
