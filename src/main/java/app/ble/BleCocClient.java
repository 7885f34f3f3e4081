/*
 * Client side of a channel reached through a PSM and a device address. openChannel rejects a zero
 * PSM or an unresolved device, then builds nested tasks. A GattConnector connect is bounded by the
 * configured connect timeout, then chained with a second GattConnector and two GattStateListener
 * steps (kinds 0 and 1). sendRequest hands each RequestData to a TaskDispatcher task and bounds
 * the whole result by the request timeout. createConnectTask and createTask build the same
 * ContextFunction task. closeGatt releases the held GATT handle and clears the field, so a
 * repeated call does nothing.
 */
package app.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.util.Arrays;

import app.chain.Chain;
import app.chain.ChainedTask;
import chain.TimeoutTask;
import channel.ChannelClient;
import channel.StateListener;
import app.channel.TcpEndpoint;
import app.config.AppConfig;
import app.connection.DeviceMatchPredicate;
import app.connection.TaskDispatcher;
import app.protocol.RequestData;
import app.mde.device.DeviceDetail;
import app.nsd.NsdServerRepository;
import app.device4.PrivacyMask;
import schedulers.Threads;
import channel.StateListener;
import app.social.ContextFunction;
import app.social.ContinuityCallback;
import sources.ErrorDetail;
import app.task.Task;
import app.text.StringUtils;
import app.util.AppLog;
import app.util.StringUtil;

public final class BleCocClient implements ChannelClient {
    public final String tag;
    public final BluetoothAdapter bluetoothAdapter;
    public final BluetoothManager bluetoothManager;
    public final Context context;
    public final TcpEndpoint config;
    public final Object lock = new Object();
    public BluetoothSocket socket;
    public BluetoothGatt gatt;
    /**
     * Default listener used until setListener replaces it.
     */
    public StateListener listener = new ContinuityCallback(25);
    public int state = 0;

    public BleCocClient(Context context, NsdServerRepository host, TcpEndpoint config) {
        // The device name is masked before it goes into the tag, so logs carry only the masked
        // form.
        this.tag = "BleCocClient(" + PrivacyMask.maskDeviceId(config.name) + ")";
        // The application context is kept rather than the caller's context, so the client does not
        // hold a shorter-lived context.
        this.context = context.getApplicationContext();
        this.bluetoothAdapter = host.getBluetoothAdapter();
        this.bluetoothManager = host.getBluetoothManager();
        this.config = config;
    }

    @Override
    public final int getState() {
        return state;
    }

    @Override
    public final ErrorDetail createConnectTask() {
        // createTask always returns an ErrorDetail, so this cast cannot fail.
        return (ErrorDetail) createTask();
    }

    @Override
    public final Task openChannel() {
        // Each precondition failure is returned as a failed task instead of being thrown; the PSM
        // is checked before any device lookup.
        if (config.psm == 0) {
            return StringUtils.failTask("Invalid psm.");
        }
        BluetoothDevice device = getBluetoothDevice();
        if (device == null) {
            return StringUtils.failTask("Invalid address.");
        }
        String s = tag;
        AppLog.info(s, "openChannel", "connect " + PrivacyMask.maskAdId(device.getAddress()) + ", " + config);
        Task connect = new ErrorDetail(1, new GattConnector(this, device));
        AppConfig timeout = AppConfig.CONNECT_TIMEOUT;
        // The timeout wraps only the first connect step; the steps chained below are not bounded
        // by it.
        TimeoutTask timed = connect.timeout(timeout.kind, timeout.target, Threads.IO);
        // Each wrapper takes the previous task as its first argument, so the nesting sets the
        // order: timed connect, second connector, listener kind 0, then listener kind 1.
        ChainedTask connected = new ChainedTask(timed, new GattConnector(this, device), 0);
        Chain stateChanged = new Chain(connected, new GattStateListener(this, 0), 3);
        return new Chain(stateChanged, new GattStateListener(this, 1), 1);
    }

    @Override
    public final void setListener(final StateListener listener) {
        this.listener = listener;
    }

    @Override
    public final Task sendRequest(RequestData data) {
        ErrorDetail request = new ErrorDetail(1, new TaskDispatcher(14, this, data));
        Task mapped = new ChainedTask(request, new ContinuityCallback(24), 0);
        AppConfig timeout = AppConfig.REQUEST_TIMEOUT;
        // The request timeout wraps both the dispatch and the ContinuityCallback mapping, so
        // together they must finish within REQUEST_TIMEOUT.
        return mapped.timeout(timeout.kind, timeout.target, Threads.IO);
    }

    public final void closeGatt() {
        if (gatt != null) {
            // The hashCode gives each GATT instance a distinct tag, so log lines for different
            // handles can be told apart.
            final String token = "gatt@" + gatt.hashCode();
            final String s = tag;
            AppLog.info(s, "closeGatt", token);
            try {
                // disconnect is called before close. A failure in either is logged and not
                // rethrown.
                gatt.disconnect();
                gatt.close();
            } catch (Exception ex) {
                AppLog.errorWithCause(s, "closeGatt", ex);
            }
            // The field is cleared even when disconnect or close threw, so a second call is a
            // no-op.
            gatt = null;
        }
    }

    /**
     * Lookup order: a null adapter gives null. If the manager and the address matcher are set, the
     * detail's own MAC is tried first, then an already connected GATT device that matches config
     * is reused. Otherwise the device is fetched by config.address. Returns null after logging
     * when nothing resolves.
     */
    private BluetoothDevice getBluetoothDevice() {
        BluetoothDevice bluetoothDevice = null;
        final String tag = this.tag;
        final BluetoothAdapter bluetoothAdapter = this.bluetoothAdapter;
        if (bluetoothAdapter == null) {
            AppLog.error(tag, "getBluetoothDevice", "fail to get bluetoothAdapter");
            return bluetoothDevice;
        }
        if (this.bluetoothManager != null && this.config.mapper != null) {
            if (this.config.detail != null) {
                // Both addresses are compared as parsed byte arrays, not as strings.
                final byte[] colonHex = StringUtil.parseColonHex(this.config.address);
                final DeviceDetail detail = this.config.detail;
                // The parsed MAC is cached on the shared DeviceDetail, so later lookups skip
                // parsing it again.
                if (detail.extraBytes == null) {
                    detail.extraBytes = StringUtil.parseColonHex(detail.macAddress);
                }
                // the target address is the detail's own MAC: connect by address without looking up connected devices
                if (Arrays.equals(colonHex, this.config.detail.extraBytes)) {
                    bluetoothDevice = bluetoothAdapter.getRemoteDevice(this.config.address);
                    if (bluetoothDevice == null) {
                        AppLog.error(tag, "getBluetoothDevice", "fail to get bluetoothDevice");
                    }
                    return bluetoothDevice;
                }
            }
            BluetoothDevice connectedDevice;
            try {
                // 7 is BluetoothProfile.GATT
                connectedDevice = (BluetoothDevice) this.bluetoothManager.getConnectedDevices(7).stream()
                        .filter(new DeviceMatchPredicate(1, this.config)).findFirst().orElse(null);
            }
            catch (Exception ex) {
                // A failing connected-device query is treated like finding no match and falls
                // through to lookup by address.
                AppLog.errorWithCause(tag, "getBluetoothDevice", ex);
                connectedDevice = null;
            }
            if (connectedDevice != null) {
                AppLog.info(tag, "getBluetoothDevice", "reuse ACL " + connectedDevice.getAddress());
                bluetoothDevice = connectedDevice;
                return bluetoothDevice;
            }
        }
        // Also reached when bluetoothManager or config.mapper is null, or when no connected GATT
        // device matched.
        bluetoothDevice = bluetoothAdapter.getRemoteDevice(this.config.address);
        if (bluetoothDevice == null) {
            AppLog.error(tag, "getBluetoothDevice", "fail to get bluetoothDevice");
        }
        return bluetoothDevice;
    }

    @Override
    public final Task createTask() {
        // Kind 2 of ContextFunction is bound to this client; the BLE extended-advertising client
        // uses kind 3.
        return new ErrorDetail(3, new ContextFunction(2, this));
    }
}
