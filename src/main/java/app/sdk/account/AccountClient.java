package app.sdk.account;

import app.core.BaseKeysetHolder;
import sca.keystore.KeystoreClient;
import sca.keystore.OwnerType;

/** A keystore client for one owner (user, device, util), bound through the shared holder. */
public final class AccountClient extends KeystoreClient {
    public AccountClient(OwnerType owner, BaseKeysetHolder holder, String tag) {
        super(owner, holder.binding, tag, holder.lock);
    }

    /** The owner's certificate string, null when the agent reports failure. */
    public String fetchString() {
        return getCertificate();
    }
}
