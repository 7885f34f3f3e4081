package app.scheduling;

import reactive.ConnectionListenHelper;

import android.os.Handler;
import android.os.Looper;

public abstract class MainThreadSchedulers {
    public static final PlatformScheduler mainThread;

    static {
        Looper mainLooper = Looper.getMainLooper();
        // Reading this field triggers initialization of Schedulers.
        ConnectionListenHelper scheduler = Schedulers.scheduler;
        mainThread = new PlatformScheduler(0, new Handler(mainLooper));
    }
}
