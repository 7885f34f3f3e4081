/*
 * Receives the Android GATT callbacks for one GattClient and drives its connection through setup
 * and data exchange, keeping all state in the client's public fields. An MTU change of at least
 * 512 starts service discovery once, discovery picks the characteristic and writes its config
 * descriptor, and a successful descriptor write reports state 4 to the connection callback. After
 * that, each confirmed write lets the sender push its next chunk, and reads feed a bucket per
 * chunk id that is joined and parsed into a CommandResponse once full. Failures end in
 * client.disconnect with a numeric status, except descriptor and discovery problems, which first
 * get one refresh-and-rediscover retry.
 */
package app.ble2;

import app.ble.ChunkBucket;
import app.ble.ResponseFactory;
import app.ble.BleGattClient;
import app.algorithm.AlgorithmUtils;
import app.device.proto.CommandResponse;
import app.device.proto.DataChunk;
import app.text.StringUtils;
import app.util.AppLog;
import wifi.p2p.ResultConsumer;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.google.protobuf.ByteString;

import java.lang.reflect.Method;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds no state besides the client reference; every flag and callback it reads or changes lives
 * on GattClient.
 */
public final class GattCallbackHandler extends BluetoothGattCallback {
    public final GattClient client;

    public GattCallbackHandler(GattClient opener) {
        this.client = opener;
    }

    /**
     * Gives discovery one second chance: with refreshPending set it calls the hidden refresh
     * method, clears the flag and reruns discovery, and the next call then finds the flag cleared
     * and disconnects with status 15. Failures of refresh or discoverServices are only logged, and
     * nothing else is done here.
     */
    public final void recoverServiceDiscovery(BluetoothGatt gatt, String reason) {
        String tag = client.tag;
        if (client.refreshPending) {
            try {
                // hidden API の BluetoothGatt#refresh を呼び出します。
                Method refresh = BluetoothGatt.class.getMethod("refresh");
                Object ret = refresh.invoke(gatt);
                AppLog.debug(tag, "refresh", "ret=" + ((Boolean) ret).booleanValue());
            } catch (Exception e) {
                AppLog.errorWithCause(tag, "refresh", e);
            }
            // Cleared before rediscovery so that a second failure in the same sequence takes the
            // disconnect branch instead of looping.
            client.refreshPending = false;
            try {
                gatt.discoverServices();
            } catch (Exception e) {
                AppLog.errorWithCause(tag, "discoverServices", e);
            }
        } else {
            AppLog.error(tag, "recoverServiceDiscovery", reason);
            client.disconnect(15);
        }
    }

    /**
     * The notification's value is ignored here; it only triggers readValue on the owner of
     * notifyCallback.
     */
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic ch) {
        if (this.client.notifyCallback != null) {
            // ReadValue()を呼び出す。
            this.client.notifyCallback.owner.readValue();
        }
    }

    /**
     * Status 0 is taken as success; any other status disconnects with 14 and a missing value with
     * 19, before any chunk handling.
     */
    public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status) {
        String tag = this.client.tag;
        if (status != 0) {
            AppLog.error(tag, "onCharacteristicRead", "status: " + status);
            this.client.disconnect(14);
            return;
        }
        byte[] data = ch.getValue();
        if (data == null) {
            AppLog.error(tag, "onCharacteristicRead", "data is null");
            this.client.disconnect(19);
            return;
        }
        // 読み取り応答を処理する。
        if (this.client.readCallback != null) {
            BleGattClient transport = this.client.readCallback.owner;
            // A value that does not parse yields no chunk and is dropped without a reply or
            // another read.
            DataChunk chunk = AlgorithmUtils.parseChunk(data);
            if (chunk != null) {
                int chunkId = chunk.getChunkId();
                int totalChunks = chunk.getChunkSize();
                String transportTag = transport.tag;
                StringUtils.appendAndLog(new StringBuilder("length: "), data.length, transportTag, "onReceiveData");
                ConcurrentHashMap pendingChunks = transport.pending;
                // computeIfAbsent creates the bucket only for the first chunk of an id; later
                // chunks with the same id join it, so their chunk size is not used.
                ChunkBucket bucket = (ChunkBucket) pendingChunks.computeIfAbsent(chunkId, new ResponseFactory(totalChunks, 4));
                bucket.put(chunk);
                // Example: for a bucket of capacity 3, the first two reads leave it short and call
                // readValue again below, and the third fills it and goes on to joining.
                if (bucket.count == bucket.capacity) {
                    // The bucket is removed before joining so a failed join or parse cannot leave
                    // a full bucket behind; the next chunk with this id starts a new one.
                    pendingChunks.remove(Integer.valueOf(chunkId));
                    com.google.protobuf.l_2 joined = AlgorithmUtils.joinChunks(bucket);
                    if (joined != null) {
                        AppLog.info(transportTag, "onAllChunksReceived", "length: " + joined.size() + ", chunkId: " + chunkId);
                        CommandResponse response;
                        try {
                            // A parse error is logged and the response dropped; it reaches the
                            // session consumer only when parsing succeeds and a consumer is set.
                            response = CommandResponse.parseFrom(joined);
                        } catch (Exception e) {
                            AppLog.errorWithCause(transportTag, "parseFrom", e);
                            response = null;
                        }
                        if (response != null) {
                            ResultConsumer consumer = transport.session;
                            if (consumer != null) {
                                consumer.accept(response);
                            }
                        }
                    } else {
                        AppLog.error(transportTag, "onAllChunksReceived", "fail to joinChunkList");
                    }
                } else {
                    transport.readValue();
                }
            }
        }
    }

    /**
     * Writes are paced one at a time: only a successful write makes the owner of cccdCallback send
     * its next chunk, and a failed one disconnects with 14.
     */
    public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status) {
        if (status == 0) {
            if (this.client.cccdCallback != null) {
                this.client.cccdCallback.owner.sendNextChunk();
            }
            return;
        }
        this.client.disconnect(14);
    }

    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        String tag = this.client.tag;
        // A non-zero status is handled before newState is looked at; 133 maps to disconnect status
        // 13 and every other error to 12.
        if (status != 0) {
            AppLog.error(tag, "onConnectionStateChange", "status:" + status);
            if (status == 133) {
                this.client.disconnect(13);
                return;
            } else {
                this.client.disconnect(12);
                return;
            }
        }
        // Only newState 2 and 0 are reported, as client states 2 and 6; other states are just
        // logged.
        if (newState != 0) {
            if (newState == 2) {
                if (this.client.connectionCallback != null) {
                    // STATE_CONNECTED: 接続が確立された時
                    this.client.connectionCallback.onUpdateClientState(2);
                }
            } else {
                AppLog.debug(tag, "onConnectionStateChange", "not handled state=" + newState);
            }
        } else {
            AppLog.debug(tag, "onConnectionStateChange", "STATE_DISCONNECTED");
            if (this.client.connectionCallback != null) {
                this.client.connectionCallback.onUpdateClientState(6);
            }
        }
    }

    /**
     * Only logs the descriptor; reads take no part in setup.
     */
    public final void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor desc, int status) {
        super.onDescriptorRead(gatt, desc, status);
        AppLog.debug(this.client.tag, "onDescriptorRead", "uuid: " + desc.getUuid());
    }

    public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor desc, int status) {
        super.onDescriptorWrite(gatt, desc, status);
        String tag = this.client.tag;
        AppLog.info(tag, "onDescriptorWrite", StringUtils.statusMessage(status, "status:", ", uuid: ").append(desc.getUuid()).toString());
        // Without a connection callback nothing more happens, not even the recovery path for a
        // failed write.
        if (this.client.connectionCallback == null) {
            return;
        }
        // A successful write to either config descriptor reports state 4, so both branches end the
        // same way; a failure, or an unknown descriptor, goes to recoverServiceDiscovery.
        if (BleUuids.NOTIFY_CONFIG_UUID.equals(desc.getUuid()) && status == 0) {
            AppLog.debug(tag, "onDescriptorWrite", "CCCD Complete");
            this.client.connectionCallback.onUpdateClientState(4);
            return;
        } else if ((BleUuids.WRITE_DESCRIPTOR_UUID.equals(desc.getUuid()) || BleUuids.CCCD_UUID.equals(desc.getUuid())) && status == 0) {
            this.client.connectionCallback.onUpdateClientState(4);
            return;
        } else {
            recoverServiceDiscovery(gatt, "onDescriptorWrite invalid status: " + status);
            return;
        }
    }

    /**
     * Only mtu and the discovery flag decide what happens; the status value is just logged.
     */
    public final void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        super.onMtuChanged(gatt, mtu, status);
        String tag = this.client.tag;
        AppLog.debug(tag, "onMtuChanged", "mtu: " + mtu + ", status:" + status + ", isDiscoverServices: " + this.client.discoveringServices);
        // Example: mtu 247 is below 512 and returns with only an error log, leaving the link open;
        // mtu 517 on the first call starts discovery, and a repeated callback then sees the flag
        // set and returns.
        if (mtu < 512 || this.client.discoveringServices) {
            AppLog.error(tag, "onMtuChanged", StringUtils.statusMessage(mtu, "mtu: ", ", ").append(this.client.discoveringServices).toString());
            return;
        }
        try {
            // The boolean from discoverServices is kept as the flag, so a refused or throwing call
            // leaves it false and disconnects with 15 below.
            this.client.discoveringServices = gatt.discoverServices();
        } catch (Exception e) {
            AppLog.errorWithCause(tag, "discoverServices", e);
            this.client.discoveringServices = false;
        }
        if (this.client.discoveringServices) {
            return;
        }
        AppLog.error(tag, "onMtuChanged", "Failed to discoverServices");
        this.client.disconnect(15);
    }

    /**
     * Runs only for status 0 with a non-null gatt; anything else disconnects with 14.
     */
    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
        String tag = this.client.tag;
        if (status == 0 && gatt != null) {
            UUID uuid = BleUuids.PRIMARY_SERVICE_UUID;
            // Both services are looked up; the primary one is preferred.
            BluetoothGattService serviceFdb7 = gatt.getService(uuid);
            BluetoothGattService service1805 = gatt.getService(BleUuids.SECONDARY_SERVICE_UUID);
            BluetoothGattService usingService = serviceFdb7 != null ? serviceFdb7 : service1805;
            if (usingService == null) {
                recoverServiceDiscovery(gatt, "No Gatt Service");
                return;
            }
            // The primary service is searched for WRITE_CHARACTERISTIC_UUID and the secondary for
            // CURRENT_TIME_UUID; a missing characteristic disconnects with 16.
            if (uuid.equals(usingService.getUuid())) {
                this.client.characteristic = usingService.getCharacteristic(BleUuids.WRITE_CHARACTERISTIC_UUID);
            } else {
                this.client.characteristic = usingService.getCharacteristic(BleUuids.CURRENT_TIME_UUID);
            }
            if (this.client.characteristic == null) {
                AppLog.error(tag, "onServicesDiscovered", "mBluetoothGattCharacteristic is null");
                this.client.disconnect(16);
                return;
            } else {
                // Bit 16 of the property mask decides: when set, notifications are enabled and a
                // config descriptor is written; when clear, the discovery retry path runs.
                if ((this.client.characteristic.getProperties() & 16) > 0) {
                    try {
                        this.client.gatt.setCharacteristicNotification(this.client.characteristic, true);
                    } catch (Exception e) {
                        AppLog.errorWithCause(tag, "onServicesDiscovered", e);
                    }
                    BluetoothGattDescriptor config = null;
                    // The descriptor is chosen by service and characteristic, and if that lookup
                    // fails NOTIFY_CONFIG_UUID is tried before giving up with status 17.
                    if (BleUuids.PRIMARY_SERVICE_UUID.equals(usingService.getUuid()) && BleUuids.WRITE_CHARACTERISTIC_UUID.equals(this.client.characteristic.getUuid())) {
                        config = this.client.characteristic.getDescriptor(BleUuids.WRITE_DESCRIPTOR_UUID);
                    } else {
                        config = this.client.characteristic.getDescriptor(BleUuids.CCCD_UUID);
                    }
                    if (config == null) {
                        config = this.client.characteristic.getDescriptor(BleUuids.NOTIFY_CONFIG_UUID);
                        if (config == null) {
                            AppLog.error(tag, "onServicesDiscovered", "configDescriptor is null");
                            this.client.disconnect(17);
                            return;
                        }
                    }
                    config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    try {
                        // Exceptions from writeDescriptor are only logged; state 3 is still
                        // reported, and state 4 follows only from onDescriptorWrite.
                        this.client.gatt.writeDescriptor(config);
                    } catch (Exception e) {
                        AppLog.errorWithCause(tag, "onServicesDiscovered", e);
                    }
                    if (this.client.connectionCallback != null) {
                        this.client.connectionCallback.onUpdateClientState(3);
                        return;
                    }
                    return;
                }
                recoverServiceDiscovery(gatt, "Invalid characteristic property");
                return;
            }
        }
        AppLog.error(tag, "onServicesDiscovered", "status: " + status);
        this.client.disconnect(14);
    }
}
