/*
 * Callable bound to a BleGattClient whose kind picks the action. Kind 0 starts a disconnect when
 * the client is connected: it sets state 5, drops buffered chunks and pending entries, and asks
 * the GATT handle to disconnect. When the client is not connected, kind 0 closes the channel
 * instead. Every other kind simply closes the channel. The result is false only when kind 0 found
 * the client not connected.
 */
package app.ble;

import android.bluetooth.BluetoothGatt;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import app.ble2.GattClient;
import app.util.AppLog;

public final class DisconnectTask implements Callable {
    public final int kind;
    public final BleGattClient owner;

    /**
     * The owner comes first and the kind second, the reverse of GattStateHandler's field order but
     * the same parameter order.
     */
    public DisconnectTask(final BleGattClient bleGattClient, final int k) {
        this.kind = k;
        this.owner = bleGattClient;
    }

    @Override
    public final Object call() {
        switch (this.kind) {
            default: {
                this.owner.closeChannel();
                return true;
            }
            case 0: {
                final String tag = this.owner.tag;
                final AtomicBoolean connected = this.owner.connected;
                AppLog.info(tag, "disconnectImpl", "isConnected: " + connected.get());
                if (connected.get()) {
                    // State 5 and the cleared buffers are set before disconnect is requested.
                    this.owner.state = 5;
                    this.owner.chunks.clear();
                    this.owner.pending.clear();
                    final GattClient gattState = this.owner.client;
                    final String gattTag = gattState.tag;
                    final BluetoothGatt gatt;
                    // gatt.disconnect is attempted only when both the adapter and gatt are present.
                    if (gattState.adapter != null && (gatt = gattState.gatt) != null) {
                        try {
                            gatt.disconnect();
                        } catch (Exception ex) {
                            AppLog.errorWithCause(gattTag, "disconnect", ex);
                        }
                    } else {
                        AppLog.debug(gattTag, "disconnect", "already null");
                    }
                    // true is returned even when the GATT handle was absent or disconnect threw.
                    return true;
                }
                this.owner.closeChannel();
                return false;
            }
        }
    }
}
