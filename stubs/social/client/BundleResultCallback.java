// Stand-in for the account and social service SDK's bundle result callback binder interface.
package social.client;

import android.os.IInterface;

/** The binder callback the agent answers a bundle request through. */
public interface BundleResultCallback extends IInterface {
}
