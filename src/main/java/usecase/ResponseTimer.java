package usecase;

import android.os.Handler;
import android.os.Looper;

/** Runs one pending task after a delay on the main thread; a new start or stop drops the old one. */
public final class ResponseTimer {
    public final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pending;

    public synchronized void start(Runnable task, long delayMillis) {
        stop();
        pending = task;
        handler.postDelayed(task, delayMillis);
    }

    public synchronized void stop() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
    }
}
