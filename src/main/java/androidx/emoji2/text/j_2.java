/*
 * Each outcome ends the latest subscription on a, with the loaded repository or with the error,
 * and b is shut down in a finally block.
 */
package androidx.emoji2.text;

import app.algorithm.AlgorithmUtils;
import app.common.LoadCallback;

import broadcast.BroadcastManagerImpl;

import java.util.concurrent.ThreadPoolExecutor;

/** Passes the emoji font load result to a, then shuts down the load executor b. */
public final class j_2 implements LoadCallback {
    public final AlgorithmUtils a;
    public final ThreadPoolExecutor b;

    public j_2(AlgorithmUtils a, ThreadPoolExecutor b) {
        this.a = a;
        this.b = b;
    }

    @Override
    public void onLoaded(BroadcastManagerImpl metadataRepo) {
        try {
            a.onLoaded(metadataRepo);
        } finally {
            // Runs even when forwarding to a throws, so the load executor stops taking tasks once
            // any result arrives.
            b.shutdown();
        }
    }

    @Override
    public void onFailed(Throwable error) {
        try {
            a.onLoadFailed(error);
        } finally {
            b.shutdown();
        }
    }
}
