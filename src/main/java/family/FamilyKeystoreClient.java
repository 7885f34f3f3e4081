package family;

import android.os.Bundle;
import android.os.Parcelable;

import app.core.AttachAction;
import app.core.TaggedWrapper;
import sca.keystore.KeystoreClient;
import sca.keystore.KeystoreKeys;
import sca.keystore.OwnerType;
import sca.keystore.ScaLog;
import sca.keystore.ScaOperation;

/** Keystore client of the family provider: family encryption and the members' device lists. */
public final class FamilyKeystoreClient extends KeystoreClient {
    /** AttachAction kind of the plain (secondary, primary) holders returned here. */
    private static final int MEMBER = 30;

    public FamilyKeystoreClient(TaggedWrapper binding, String tag) {
        super(OwnerType.USER, binding, tag, new Object());
    }

    /**
     * The family's members, or null when the provider answers with a failure. The result's
     * secondary holds one AttachAction per member: secondary its id bytes, primary its
     * FamilyDeviceDetail array (null when it has none).
     */
    public AttachAction getMemberDetails(RequestType type) {
        ScaLog.log(this.tag, "getMemberDetails " + type);
        KeystoreKeys keys = this.keys;
        Bundle request = buildRequestBundle();
        request.putString(keys.getMessageKey(), type.name());
        Bundle response = invoke(ScaOperation.GET_FAMILY, request);
        if (!this.validator.isSuccess(response)) {
            return null;
        }
        Parcelable[] members = response.getParcelableArray(keys.deviceDetailsKey());
        int count = members == null ? 0 : members.length;
        AttachAction[] fields = new AttachAction[count];
        for (int i = 0; i < count; i++) {
            Bundle member = (Bundle) members[i];
            Parcelable[] devices = member.getParcelableArray(keys.deviceDetailsKey());
            FamilyDeviceDetail[] details = null;
            if (devices != null) {
                details = new FamilyDeviceDetail[devices.length];
                for (int d = 0; d < devices.length; d++) {
                    details[d] = new FamilyDeviceDetail((Bundle) devices[d], keys);
                }
            }
            fields[i] = new AttachAction(MEMBER, member.getByteArray(keys.getUserKey()), details);
        }
        return new AttachAction(MEMBER, fields, null);
    }
}
