package androidx.emoji2.text;

import android.content.Context;
import android.content.pm.ProviderInfo;

import app.connection.TaskRunner;
import app.provider.FontProviderHelper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** The emoji font loader under its short name: M is its lock, O the executor it loads on. */
public class o_2 extends FontRequestEmojiCompatConfig.FontRequestMetadataLoader {
    public final Object M;
    public Executor O;

    public o_2(Context context, ProviderInfo provider) {
        super(context, provider, new FontProviderHelper());
        this.M = mLock;
    }

    /** Starts loading on O (a new single thread when unset); callback gets the result. */
    public void e(j_2 callback) {
        synchronized (M) {
            mCallback = callback;
            if (O == null) {
                O = Executors.newSingleThreadExecutor();
            }
            O.execute(new TaskRunner(8, this));
        }
    }
}
