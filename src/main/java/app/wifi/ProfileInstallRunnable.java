/*
 * Schedules a profile install in three hops keyed by kind: kind 0 waits on the main looper, kind 1
 * moves to a background thread, and kind 2 runs ProfileWriter.install with a fresh ProfileResult.
 */
package app.wifi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.profileinstaller.ProfileInstallerInitializer;

import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ProfileInstallRunnable implements Runnable {

    public final int kind;
    public final Context context;

    public ProfileInstallRunnable(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // Delay the install by 5-6 seconds on the main looper
                Handler handler = new Handler(Looper.getMainLooper());
                // nextInt(1000) gives 0 to 999 ms, so the total delay is 5000 to 5999 ms.
                int nextInt = new Random().nextInt(Math.max(1000, 1));
                handler.postDelayed(new ProfileInstallRunnable(this.context, 1), nextInt + 5000);
                return;
            case 1:
                // With zero core threads and an unbounded queue, the pool still starts one worker
                // for this task.
                ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue());
                threadPoolExecutor.execute(new ProfileInstallRunnable(this.context, 2));
                return;
            default:
                ProfileResult profileResult = new ProfileResult();
                ProfileWriter.install(this.context, profileResult, ProfileWriter.helper, false);
                return;
        }
    }

    /**
     * This constructor always starts at kind 0, the delayed main-looper step.
     */
    public ProfileInstallRunnable(ProfileInstallerInitializer initializer, Context context) {
        this.kind = 0;
        this.context = context;
    }
}
