/*
 * Supplies one keystore backend's key names, result validator and content URI.
 */
package sca.keystore;

import android.net.Uri;

public interface KeystoreProvider
{
    KeystoreKeys getKeys();
    BundleValidator getValidator();
    Uri getUri();
}
