/*
 * A second keystore backend, the same as the other provider except for its numbers: keys and
 * validator each get their own ProfileInstallerHelper built with 7, the validator is wrapped in a
 * TaggedWrapper built with 13, and it has its own content URI.
 */
package sca.keystore;

import android.net.Uri;

import app.core.ProfileInstallerHelper;
import app.core.TaggedWrapper;

public final class ScpmKeystoreProvider implements KeystoreProvider
{
    public static final Uri SCPM_URI = Uri.parse("content://com.samsung.android.scpm.keystore/");
    public final ProfileInstallerHelper keys;
    public final TaggedWrapper validator;

    public ScpmKeystoreProvider()
    {
        this.keys = new ProfileInstallerHelper(7);
        TaggedWrapper wrapper = new TaggedWrapper(13, false);
        wrapper.target = new ProfileInstallerHelper(7);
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
        return SCPM_URI;
    }
}
