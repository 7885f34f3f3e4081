package client;

import android.os.Bundle;

import app.cloud.model.KeyInfo;
import app.cloud.remote.CloudDevice;
import sca.keystore.KeystoreKeys;

/** One device of the account's device list, read from the keystore provider's answer. */
public class DeviceDetail extends CloudDevice {
    /** When the record was last updated; 0 when the provider gave none. */
    public long timestamp;

    public DeviceDetail(Bundle bundle, KeystoreKeys keys) {
        this.deviceId = bundle.getString(keys.getDeviceIdKey());
        KeyInfo keyInfo = new KeyInfo();
        keyInfo.keyId = bundle.getString(keys.getKeyIdKey());
        keyInfo.keyData = bundle.getByteArray(keys.getValueKey());
        this.keyInfo = keyInfo;
        this.alias = bundle.getString(keys.getUserKey());
        this.name = bundle.getString(keys.getMessageKey());
        this.modelName = bundle.getString(keys.getAlgorithm());
        this.timestamp = bundle.getLong(keys.getNonceKey(), 0L);
    }
}
