/*
 * One keystore backend: keys and validator each get their own ProfileInstallerHelper built with 8,
 * the validator wrapped in a TaggedWrapper built with 14, and getUri returns a fixed content URI.
 * Each getter returns the same instance on every call.
 */
package sca.keystore;

import android.net.Uri;

import app.core.ProfileInstallerHelper;
import app.core.TaggedWrapper;

public final class ScloudKeystoreProvider implements KeystoreProvider
{
    public static final Uri SCLOUD_URI = Uri.parse("content://com.samsung.android.scloud.keystore/");
    public final ProfileInstallerHelper keys;
    public final TaggedWrapper validator;

    public ScloudKeystoreProvider()
    {
        this.keys = new ProfileInstallerHelper(8);
        TaggedWrapper wrapper = new TaggedWrapper(14, false);
        wrapper.target = new ProfileInstallerHelper(8);
        this.validator = wrapper;
    }

    @Override
    public KeystoreKeys getKeys() {
        return keys;
    }

    @Override
    public BundleValidator getValidator() {
        return validator;
    }

    @Override
    public Uri getUri() {
        return SCLOUD_URI;
    }
}
