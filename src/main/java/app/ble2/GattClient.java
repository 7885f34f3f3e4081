/*
 * Holds the connection state shared with GattCallbackHandler: the open gatt, the selected
 * characteristic, the four callback handlers and the setup flags, all public fields that the
 * handler reads and writes. disconnect is the common exit for failures and reports its status code
 * to the connection callback.
 */
package app.ble2;

import app.ble.GattStateHandler;
import app.text.StringUtils;
import app.util.AppLog;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

public final class GattClient {
    public Context appContext;
    public final BluetoothAdapter adapter;
    public BluetoothGatt gatt;
    public BluetoothGattCharacteristic characteristic;
    /**
     * Its owner's sendNextChunk runs after each successful characteristic write.
     */
    public GattStateHandler cccdCallback;
    public GattStateHandler readCallback;
    public GattStateHandler connectionCallback;
    public GattStateHandler notifyCallback;
    /**
     * Allows one refresh-and-rediscover retry in recoverServiceDiscovery, which clears it.
     */
    public boolean refreshPending;
    public boolean discoveringServices;
    /** Set when the MTU has been asked for on the open connection. */
    public boolean mtuRequested;
    /** Cleared with the callbacks when the client is reset. */
    public boolean ready;
    public final AtomicBoolean busy;
    public final GattCallbackHandler gattCallback;

    public final String tag;

    public GattClient(Context appContext, BluetoothAdapter adapter, String devName) {
        this.discoveringServices = false;
        this.busy = new AtomicBoolean(false);
        this.gattCallback = new GattCallbackHandler(this);
        this.tag = StringUtils.wrapTag("GattClient(", devName, ")");
        // Keeps the application context derived from the given one rather than the given context
        // itself.
        this.appContext = appContext.getApplicationContext();
        this.adapter = adapter;
    }

    /**
     * Calls gatt.disconnect only when both adapter and gatt are set, but reports status to the
     * connection callback whenever that callback is set, so the failure code arrives even with no
     * open link.
     */
    public final void disconnect(int status) {
        String tag = this.tag;
        if (this.adapter != null && this.gatt != null) {
            try {
                this.gatt.disconnect();
            } catch (Exception e) {
                AppLog.errorWithCause(tag, "disconnect", e);
            }
        } else {
            AppLog.debug(tag, "disconnect", "already null");
        }
        if (this.connectionCallback != null) {
            this.connectionCallback.onUpdateClientState(status);
        }
    }
}
