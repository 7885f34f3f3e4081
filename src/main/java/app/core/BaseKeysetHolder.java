package app.core;

import android.net.Uri;

/**
 * The keystore agent binding the account clients share: the agent's content URI and the lock
 * their calls are serialized on.
 */
public final class BaseKeysetHolder {
    public final Uri uri;
    public final Object lock = new Object();
    public final TaggedWrapper binding;

    public BaseKeysetHolder(Uri uri) {
        this.uri = uri;
        this.binding = new TaggedWrapper(uri);
    }
}
