/*
 * Serves GATT server callbacks from shared session state. session.fourth holds the server used to
 * answer, session.third maps each client address to its queue of pending response parts, and
 * session.fifth receives written bytes. A write is acknowledged before its bytes are dispatched, a
 * read hands out one queued part, and a disconnect drops that client's queue.
 */
package app.ble2;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothProfile;

import app.connection.CallbackDispatcher;
import app.session.AppSessionManager;
import app.util.AppLog;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The GATT auth server's callbacks: written request chunks go to the channel's chunk collector
 * (session.fifth), reads return the next queued response part of that client (session.third).
 */
public final class GattServerCallback extends android.bluetooth.BluetoothGattServerCallback {
    public final AppSessionManager session;

    public GattServerCallback(AppSessionManager session) {
        this.session = session;
    }

    /**
     * With no server set the request goes unanswered; a failing send is logged instead of thrown
     * out of the callback.
     */
    private void respond(BluetoothDevice device, int requestId, int offset, byte[] value) {
        BluetoothGattServer server = (BluetoothGattServer) this.session.fourth;
        if (server != null) {
            try {
                server.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
            } catch (Exception e) {
                AppLog.errorWithCause("GattServer", "sendResponse", e);
            }
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
        AppLog.info("GattServer", "onConnectionStateChange", "status=" + status + ", state=" + newState);
        // Once the queue is removed, later reads from this address get an empty value until a new
        // queue is registered.
        if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            ((ConcurrentHashMap) this.session.third).remove(device.getAddress());
        }
    }

    @Override
    public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic,
                                             boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
        // The acknowledgement echoes the offset with no value. Prepared writes are handled like
        // plain ones.
        if (responseNeeded) {
            respond(device, requestId, offset, null);
        }
        ((CallbackDispatcher) this.session.fifth).onReceiveData(device, value);
    }

    @Override
    public void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattCharacteristic characteristic) {
        ServerClientBuffer buffer = (ServerClientBuffer) ((ConcurrentHashMap) this.session.third).get(device.getAddress());
        // Each read takes at most one part. With no queue, or an empty one, the reply is a
        // zero-length array, and offset 0 is sent back whatever was asked.
        byte[] part = buffer == null ? null : buffer.poll();
        respond(device, requestId, 0, part == null ? new byte[0] : part);
    }

    @Override
    public void onDescriptorWriteRequest(BluetoothDevice device, int requestId, BluetoothGattDescriptor descriptor,
                                         boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
        // Descriptor writes are only acknowledged; their value is ignored.
        if (responseNeeded) {
            respond(device, requestId, offset, null);
        }
    }
}
