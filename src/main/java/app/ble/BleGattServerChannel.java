/*
 * Serves the GATT server side of the channel layer, keeping the server and per-device buffers in
 * fields of the shared AppSessionManager. start opens the server through the Bluetooth manager
 * held in session.second and keeps it in session.fourth only if the service is added.
 * notifyResponse splits a response into 470-byte parts, appends them to the device's
 * ServerClientBuffer in session.third, and then sends an empty notification on the write
 * characteristic. stop closes the server and clears every buffer. The started flag is read and
 * written only under lock.
 */
package app.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import app.algorithm.AlgorithmUtils;
import app.ble2.BleUuids;
import app.ble2.GattServerCallback;
import app.ble2.ServerClientBuffer;
import app.channel.ActionCallback;
import app.channel.ServerCallback;
import app.channel.ServerChannel;
import app.protocol.ResponseData;
import app.connection.CallbackDispatcher;
import app.nsd.NsdServerRepository;
import app.device4.PrivacyMask;
import app.session.AppSessionManager;
import app.text.StringUtils;
import app.util.AppLog;
import app.util.ValueMapper;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public final class BleGattServerChannel implements ServerChannel {
    public final ConcurrentHashMap writers;
    public final AppSessionManager context;
    public ServerCallback callback;
    public boolean started;
    public final Object lock;
    public BleGattServerChannel(AppSessionManager context) {
        this.writers = new ConcurrentHashMap(8);
        this.lock = new Object();
        this.context = context;
        // The session manager is handed a CallbackDispatcher that holds this channel, stored in
        // its fifth field.
        context.fifth = new CallbackDispatcher(19, this);
    }

    @Override
    public final boolean start(ServerCallback listener) {
        // Calling start again while started returns true and keeps the earlier listener.
        if (this.isStarted()) {
            return true;
        }
        AppSessionManager session = this.context;
        // Breaking out of this labeled block marks the channel started. The new-server success
        // path and the server-already-present path both reach it.
        opened: {
            // If a server is already stored, the block below is skipped, "Already started" is
            // logged, and start still succeeds.
            if (session.fourth == null) {
                try {
                    BluetoothManager manager = ((NsdServerRepository) session.second).getBluetoothManager();
                    if (manager != null) {
                        // Opened with the context from session.first and the callback object from
                        // session.sixth.
                        BluetoothGattServer server = manager.openGattServer((Context) session.first, (GattServerCallback) session.sixth);
                        // The server is stored only when addService succeeds. Otherwise it is
                        // closed and the failure path below returns false.
                        if (server != null && server.addService(BleUuids.createService())) {
                            session.fourth = server;
                            AppLog.info("GattServer", "startServer",
                                    "done GattServer@" + ((BluetoothGattServer) session.fourth).hashCode());
                            break opened;
                        }
                        if (server != null) {
                            server.close();
                        }
                    }
                } catch (Exception e) {
                    AppLog.errorWithCause("GattServer", "startServer", e);
                }

                // Reached when the manager is null, openGattServer returns null, addService fails
                // or an exception is thrown.
                AppLog.error("GattServer", "startServer", "Unable to create GATT server");
                return false;
            }
            AppLog.error("GattServer", "startServer", "Already started");
        }

        synchronized (this.lock) {
            this.started = true;
        }

        // The listener is stored only after started is set.
        this.callback = listener;
        return true;
    }

    @Override
    public final int getPort() {
        // A GATT server has no port, so 0 is reported.
        return 0;
    }

    @Override
    public final boolean notifyResponse(ActionCallback channel, ResponseData data) {
        BluetoothDevice device = channel.device;
        // Without a device address nothing is queued and the call fails.
        if (device == null) {
            return false;
        }
        byte[] bytes = data.getBytes();
        StringUtils.appendAndLog(new StringBuilder("length: "), bytes.length, "BleGattChannelServer", "sendResponse");
        // The bytes are cut with a size argument of 470, and each piece is converted by
        // ValueMapper(20) before being queued.
        List parts = (List) AlgorithmUtils.split(bytes, 470).stream().map(new ValueMapper(20)).collect(Collectors.toList());
        AppSessionManager session = this.context;
        // One buffer per device address, created on first use, so later responses to the same
        // device append to the same buffer.
        ServerClientBuffer.enqueue(
                (ServerClientBuffer) ((ConcurrentHashMap) session.third).computeIfAbsent(device.getAddress(), new ValueMapper(21)),
                parts);
        BluetoothGattServer server = (BluetoothGattServer) session.fourth;
        BluetoothGattService service;
        // session.fourth is null before start succeeds and after stop, which leads to the "service
        // is null" failure below.
        if (server != null) {
            service = server.getService(BleUuids.PRIMARY_SERVICE_UUID);
        } else {
            service = null;
        }

        if (service == null) {
            AppLog.error("GattServer", "notifyCharacteristicChanged", "service is null");
            return false;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(BleUuids.WRITE_CHARACTERISTIC_UUID);
        if (characteristic == null) {
            AppLog.error("GattServer", "notifyCharacteristicChanged", "characteristic null");
            return false;
        }
        // The notification carries an empty value; the response bytes exist only in the queued
        // buffer.
        characteristic.setValue(new byte[0]);

        try {
            ((BluetoothGattServer) session.fourth).notifyCharacteristicChanged(device, characteristic, false);
        } catch (Exception e) {
            AppLog.errorWithCause("GattServer", "notifyCharacteristicChanged", e);
            // Parts queued above stay in the buffer when the notification throws.
            return false;
        }

        String message = PrivacyMask.maskAdId(device.getAddress()) + ", notify done.";
        AppLog.info("GattServer", "notifyCharacteristicChanged", message);
        return true;
    }

    @Override
    public final void stop() {
        // Stop does nothing unless started.
        if (this.isStarted()) {
            synchronized (this.lock) {
                this.started = false;
            }

            AppSessionManager session = this.context;
            BluetoothGattServer server = (BluetoothGattServer) session.fourth;
            if (server != null) {
                // The field is cleared before close, so a later start sees no server and opens a
                // new one.
                session.fourth = null;
                String message = "close GattServer@" + server.hashCode();
                AppLog.info("GattServer", "stopServer", message);

                try {
                    server.close();
                } catch (Exception e) {
                    AppLog.errorWithCause("GattServer", "stopServer", e);
                }

                ((ConcurrentHashMap) session.third).clear();
            }
        }
    }

    @Override
    public final boolean isStarted() {
        synchronized (this.lock) {
            return this.started;
        }
    }
}
