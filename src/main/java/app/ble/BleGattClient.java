/*
 * Adapts a GattClient to the ChannelClient contract so a BLE GATT link can be driven like the TCP
 * client. The constructor puts GattStateHandler objects, each holding this client, into the
 * GattClient's four callback slots. openChannel starts an LE connection and returns a task tied to
 * gattCallbacks with a connect timeout. Outgoing data waits in chunks as DataChunk objects, and
 * sendNextChunk writes one per call, only while ready is set. closeChannel resets the shared
 * flags, queues and listener, and releases the GATT handle.
 */
package app.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

import app.ble2.GattClient;
import channel.ChannelClient;
import channel.StateListener;
import app.channel.TcpEndpoint;
import app.protocol.RequestData;
import app.config.AppConfig;
import app.connection.TaskDispatcher;
import app.device.proto.DataChunk;
import app.event.ChainSource;
import sources.DelayedTask;
import sources.ErrorDetail;
import sources.EventSource;
import source.MappedSource;
import app.observable.ObservableDispatch;
import app.device4.PrivacyMask;
import app.reactive.Observable;
import app.task.Task;
import app.social.ContinuityCallback;
import app.state.BooleanStateHolder;
import app.chain.Chain;
import app.chain.ChainedTask;
import chain.TimeoutTask;
import app.text.StringUtils;
import schedulers.Threads;
import app.util.AppLog;
import auth.AuthStepHandler;
import wifi.p2p.ResultConsumer;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public final class BleGattClient implements ChannelClient {
    /**
     * Built in the constructor from the masked endpoint tag and used for this client's own log
     * lines; radio-level failures log under the GattClient's tag instead.
     */
    public final String tag;
    /**
     * openChannel refuses to start while this is true, and closeChannel clears it.
     */
    public final AtomicBoolean connected = new AtomicBoolean(false);
    /**
     * sendNextChunk writes only while this is true; a chunk polled while it is false is dropped
     * after a log line. closeChannel clears it.
     */
    public final AtomicBoolean ready = new AtomicBoolean(false);

    public final GattClient client;
    public final TcpEndpoint config;

    /**
     * The EventSource built in openChannel reads this holder, and closeChannel resets it so the
     * next open does not see the previous link's state.
     */
    public final BooleanStateHolder gattCallbacks = new BooleanStateHolder();

    public final ConcurrentHashMap pending = new ConcurrentHashMap(4);
    /**
     * FIFO of DataChunk objects waiting to be written. sendNextChunk removes one per call and
     * clearChunks empties it.
     */
    public final ConcurrentLinkedQueue chunks = new ConcurrentLinkedQueue();

    /**
     * Default listener; closeChannel puts a fresh instance of the same default back, so a listener
     * set with setListener lasts only until the next close.
     */
    public StateListener buffer = new ContinuityCallback(25);

    /**
     * Returned by getState: 0 for a new client and 6 after closeChannel.
     */
    public int state = 0;

    public ResultConsumer session;
    /**
     * Creates four GattStateHandler objects, each holding this client, and stores them in the
     * GattClient's connection, CCCD, notify and read callback slots. The connection slot gets mode
     * 0 and the other three get mode 1. Only this constructor fills these slots, and closeChannel
     * sets all four back to null.
     */
    public BleGattClient(GattClient client, TcpEndpoint config) {
        GattStateHandler connectionCallback = new GattStateHandler(this, 0);
        GattStateHandler cccdCallback = new GattStateHandler(this, 1);
        GattStateHandler notifyCallback = new GattStateHandler(this, 1);
        GattStateHandler readCallback = new GattStateHandler(this, 1);

        String maskedId = PrivacyMask.maskDeviceId(config.tag);
        this.tag = "BleGattClient(" + maskedId + ")";
        this.client = client;
        this.config = config;
        client.connectionCallback = connectionCallback;
        client.cccdCallback = cccdCallback;
        client.readCallback = readCallback;
        client.notifyCallback = notifyCallback;
    }

    @Override
    public final int getState() {
        return this.state;
    }

    @Override
    public final Task createTask() {
        // Builds the pipeline from the inside out, with each object wrapping the previous one. The
        // timeout from BLE_TASK_TIMEOUT wraps delayed and everything inside it, and finishHandler
        // is attached outside that timeout.
        DisconnectTask disconnectTask = new DisconnectTask(this, 0);
        ErrorDetail source = new ErrorDetail(3, disconnectTask);
        GattStateHandler dispatchHandler = new GattStateHandler(this, 2);
        ObservableDispatch dispatch = new ObservableDispatch(2, source, dispatchHandler);
        ConnectionListenHelper listenHelper = new ConnectionListenHelper(2);
        MappedSource mapped = new MappedSource(dispatch, listenHelper, 3);
        GattStateHandler chainHandler = new GattStateHandler(this, 3);
        ChainSource chained = new ChainSource(mapped, chainHandler, 1);
        Boolean initial = Boolean.FALSE;
        Task delayed = new DelayedTask(0, chained, initial);
        AppConfig timeout = AppConfig.BLE_TASK_TIMEOUT;
        TimeoutTask timed = delayed.withTimeout(timeout.timeout, timeout.timeUnit, Threads.ioScheduler);
        GattStateHandler finishHandler = new GattStateHandler(this, 4);
        return new ChainedTask(timed, finishHandler, 1);
    }

    @Override
    public final Task openChannel() {
        // A second open on a connected client fails at once without touching the GattClient.
        if (this.connected.get()) {
            return StringUtils.failure("already connected.");
        }
        TcpEndpoint endpoint = this.config;
        String message = "connectGatt : " + endpoint;
        AppLog.info(this.tag, "openChannel", message);
        String address = endpoint.address;
        GattClient gattClient = this.client;
        String clientTag = gattClient.tag;
        BluetoothAdapter adapter = gattClient.adapter;
        // No adapter, an unknown device and an existing handle each log and fall through to the
        // shared failure at the end.
        if (adapter == null) {
            AppLog.error(clientTag, "connect", "BluetoothAdapter not initialized.");
        } else {
            BluetoothDevice device = adapter.getRemoteDevice(address);
            if (device == null) {
                AppLog.error(clientTag, "connect", "Device not found.  Unable to connect.");
            } else if (gattClient.gatt != null) {
                AppLog.error(clientTag, "connect", "Client is Already working.");
            } else {
                // connectGatt may throw. The exception is logged here, and the null check below
                // then decides the outcome.
                try {
                    // LE transport, all PHYs
                    gattClient.gatt = device.connectGatt(gattClient.appContext, false, gattClient.gattCallback, 2, 7);
                } catch (Exception e) {
                    AppLog.errorWithCause(clientTag, "connect", e);
                }

                // busy is set only when a handle exists. closeChannel uses getAndSet(false) on
                // it, so disconnect and close run at most once per open.
                if (gattClient.gatt != null) {
                    gattClient.busy.set(true);
                    BooleanStateHolder callbacks = this.gattCallbacks;
                    // The returned task is fed by gattCallbacks and fails after
                    // BLE_CONNECT_TIMEOUT on the io scheduler if nothing arrives.
                    Observable source = new EventSource(callbacks, 2);
                    AppConfig timeout = AppConfig.BLE_CONNECT_TIMEOUT;
                    return source.withTimeout(timeout.timeout, timeout.timeUnit, Threads.ioScheduler).toTask();
                }
                // connectGatt returned null without throwing.
                AppLog.error(clientTag, "connect", "mBluetoothGatt is null");
            }
        }

        // Every failure path ends here, and connected is left unchanged.
        return StringUtils.failure("failed to connect.");
    }

    @Override
    public final void setListener(StateListener buffer) {
        this.buffer = buffer;
    }

    /**
     * Unlike TcpClient.sendRequest, the result is delivered on observeScheduler.
     */
    @Override
    public final Task sendRequest(RequestData request) {
        // Same shape as the TCP client's request path, but with dispatcher kind 15 bound to this
        // client and the request.
        TaskDispatcher dispatcher = new TaskDispatcher(15, this, request);
        ErrorDetail source = new ErrorDetail(1, dispatcher);
        ContinuityCallback mapper = new ContinuityCallback(24);
        Chain chain = new Chain(source, mapper, 1);
        AppConfig timeout = AppConfig.WRITE_TIMEOUT;
        return chain.withTimeout(timeout.timeout, timeout.timeUnit, Threads.ioScheduler).observeOn(Threads.observeScheduler);
    }

    @Override
    public final ErrorDetail createConnectTask() {
        // Builds only the innermost stage of createTask's pipeline, with DisconnectTask mode 1
        // instead of 0.
        DisconnectTask disconnectTask = new DisconnectTask(this, 1);
        return new ErrorDetail(3, disconnectTask);
    }

    /**
     * Logs only when there is something to drop, so repeated calls during shutdown stay quiet.
     */
    public final void clearChunks(String cause) {
        ConcurrentLinkedQueue pendingChunks = this.chunks;
        if (!pendingChunks.isEmpty()) {
            String message = "cause: ".concat(cause);
            AppLog.info(this.tag, "clearChunks", message);
            pendingChunks.clear();
        }

    }

    /**
     * The flags and queues are cleared first, so a concurrent sendNextChunk finds no chunk or sees
     * ready as false. The GattClient's context and its four callback slots are nulled even when no
     * handle exists. Only the constructor fills those slots again.
     */
    public final void closeChannel() {
        this.clearChunks("closeChannelImpl");
        this.connected.set(false);
        this.ready.set(false);
        // State 6 marks a closed channel for getState.
        this.state = 6;
        this.buffer = new ContinuityCallback(25);
        this.pending.clear();
        GattClient gattClient = this.client;
        String clientTag = gattClient.tag;
        gattClient.appContext = null;
        // busy is true only after a handle was created, and getAndSet clears it, so a repeated
        // close skips the release.
        if (gattClient.busy.getAndSet(false) && gattClient.gatt != null) {
            AppLog.info(clientTag, "close", "disconnect");
            try {
                // disconnect runs before close. If either throws, the error is logged and the
                // handle is still nulled, so a later open is not blocked by a stale handle.
                gattClient.gatt.disconnect();
                gattClient.gatt.close();
            } catch (Exception e) {
                AppLog.errorWithCause(clientTag, "close", e);
            }
            gattClient.gatt = null;
        }
        gattClient.readCallback = null;
        gattClient.connectionCallback = null;
        gattClient.cccdCallback = null;
        gattClient.notifyCallback = null;
        // This is the GattClient's own ready field, separate from this client's ready flag.
        gattClient.ready = false;
        this.gattCallbacks.reset();
        this.session = null;
    }

    /**
     * Asks the stack to read the GattClient's characteristic; on Android the value arrives later
     * through the read callback. A null handle, a false return or an exception all lead to a
     * disconnect with code 19.
     */
    public final void readValue() {
        GattClient gattClient = this.client;
        String clientTag = gattClient.tag;
        try {
            BluetoothGatt gatt = gattClient.gatt;
            if (gatt != null && gatt.readCharacteristic(gattClient.characteristic)) {
                return;
            }
        } catch (Exception e) {
            AppLog.errorWithCause(clientTag, "readCharacteristic", e);
        }

        AppLog.error(clientTag, "readCharacteristic", "failed to readCharacteristic");
        // Read failures pass 19 and write failures in sendNextChunk pass 18.
        gattClient.disconnect(19);
    }

    /**
     * Writes at most one queued chunk per call and returns true only if the stack accepted the
     * write. An empty queue returns false without logging.
     */
    public final boolean sendNextChunk() {
        DataChunk chunk = (DataChunk) this.chunks.poll();
        boolean written = false;
        if (chunk != null) {
            // The log shows a 1-based position: a chunk with index 0 and getChunkSize() 3 logs
            // "chunk: 1/3".
            String message = "chunk: " + (chunk.getChunkIndex() + 1) + "/" + chunk.getChunkSize();
            String ownTag = this.tag;
            AppLog.info(ownTag, "sendChunk", message);
            if (this.ready.get()) {
                byte[] bytes = chunk.getChunkBytes().toByteArray();
                GattClient gattClient = this.client;
                String clientTag = gattClient.tag;
                gattClient.characteristic.setValue(bytes);
                // Write type 1 is WRITE_TYPE_NO_RESPONSE on Android, so the peer sends no write
                // response.
                gattClient.characteristic.setWriteType(1);

                try {
                    BluetoothGatt gatt = gattClient.gatt;
                    // writeCharacteristic returns false when the stack does not start the write;
                    // that is treated like an exception and ends in disconnect code 18.
                    if (gatt != null && gatt.writeCharacteristic(gattClient.characteristic)) {
                        written = true;
                    }
                } catch (Exception e) {
                    AppLog.errorWithCause(clientTag, "writeCharacteristic", e);
                }

                if (!written) {
                    AppLog.error(clientTag, "writeCharacteristic", "failed to writeCharacteristic");
                    gattClient.disconnect(18);
                } else {
                    AppLog.debug(clientTag, "writeCharacteristic", "length: " + bytes.length);
                }
                return written;
            }
            AppLog.error(ownTag, "sendChunk", "not connected ready");
        }

        return false;
    }
}
