package androidx.appcompat.widget;

import android.graphics.Typeface;

import app.resource.ResourceReleaser;
import app.scheduling.PlatformScheduler;
import app.sharing.AwareTaskDispatcher;

import executors.DelayedTask;

import observers.Observer;

/**
 * A posted step. kind 4: the delay observer (AwareTaskDispatcher, whose secondary is the
 * downstream) passes on the error b; 5: it passes on the value b; 6: a delayed task b whose time
 * has come is handed to the plain executor of scheduler a; 8: font callback a gets typeface b.
 */
public final class h_2 implements Runnable {
    public final int kind;
    public final Object a;
    public final Object b;

    public h_2(int kind, Object a, Object b) {
        this.kind = kind;
        this.a = a;
        this.b = b;
    }

    @Override
    public void run() {
        switch (kind) {
            case 4:
                ((Observer) ((AwareTaskDispatcher) a).secondary).onError((Throwable) b);
                return;
            case 5:
                ((Observer) ((AwareTaskDispatcher) a).secondary).onSuccess(b);
                return;
            case 6:
                DelayedTask task = (DelayedTask) b;
                ResourceReleaser.replace(task.reference, ((PlatformScheduler) a).scheduleDirect(task));
                return;
            default:
                ((w) a).b((Typeface) b);
        }
    }
}
