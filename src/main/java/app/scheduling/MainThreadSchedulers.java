package app.scheduling;

import reactive.ConnectionListenHelper;

import android.os.Handler;
import android.os.Looper;

public abstract class MainThreadSchedulers {
    public static final PlatformScheduler mainThread;

    static {
        Looper mainLooper = Looper.getMainLooper();
        mainThread = new PlatformScheduler(0, new Handler(mainLooper));
        // Reading this field triggers initialization of Schedulers, which reads mainThread: it
        // must be set first.
        ConnectionListenHelper scheduler = Schedulers.scheduler;
    }
}
