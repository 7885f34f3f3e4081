package app.common;

import broadcast.BroadcastManagerImpl;

/** Gets the result of an emoji metadata load: the metadata repository, or the failure. */
public interface LoadCallback {
    void onLoaded(BroadcastManagerImpl metadataRepo);

    void onFailed(Throwable error);
}
