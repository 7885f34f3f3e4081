package family;

import android.os.Bundle;

import app.cloud.model.CloudDeviceEntry;
import app.cloud.model.KeyInfo;
import sca.keystore.KeystoreKeys;

/** One device of a family member, read from the family keystore provider's answer. */
public class FamilyDeviceDetail extends CloudDeviceEntry {
    /** When the record was last updated; 0 when the provider gave none. */
    public long timestamp;

    public FamilyDeviceDetail(Bundle bundle, KeystoreKeys keys) {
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
