/*
 * A Runnable selected by an integer code. Code 0 performs a full release: it unbinds the service,
 * sets SharedState's flag to 0 and, if the executors were started, shuts down each non-null one
 * and clears callbackEnabled. Any other code only unbinds the service from the given context.
 */
package continuity.core;

import app.concurrent.ExecutorUtil;
import app.concurrent.SdkLog;
import android.content.Context;
import continuity.ContinuityAdapter;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;

public final class ExecutorReleaseTask
        implements Runnable {

    public final int discoveryResultCallback;
    public final ContinuityAdapter device;
    public final Context context;

    public ExecutorReleaseTask(ContinuityAdapter device, Context context, int discoveryResultCallback) {
        this.discoveryResultCallback = discoveryResultCallback;
        this.device = device;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (this.discoveryResultCallback) {
            case 0: {
                ContinuityAdapter continuityAdapter = this.device;
                Context context = this.context;
                SdkLog.logInfo("ContinuityAdapterImpl", "release", "-");
                continuityAdapter.unbindService(context);
                // The flag is reset to 0 before the executors are shut down, undoing the 3 set by
                // ExecutorInitTask.
                SharedState.state.state = 0;
                ThreadPoolExecutor defaultExecutor = ExecutorUtil.defaultExecutor;
                SdkLog.logInfo("ExecutorUtil", "shutdown", "sIsStarted = " + ExecutorUtil.callbackEnabled);
                // Skipped when the executors were never started, so releasing twice does no second
                // shutdown.
                if (ExecutorUtil.callbackEnabled) {
                    ThreadPoolExecutor callbackExecutor = ExecutorUtil.callbackExecutor;
                    if (callbackExecutor != null) {
                        ExecutorUtil.shutdownExecutor(callbackExecutor);
                    }
                    ThreadPoolExecutor ioExecutor = ExecutorUtil.ioExecutor;
                    if (ioExecutor != null) {
                        ExecutorUtil.shutdownExecutor(ioExecutor);
                    }
                    ScheduledThreadPoolExecutor scheduledExecutor = ExecutorUtil.scheduledExecutor;
                    if (scheduledExecutor != null) {
                        ExecutorUtil.shutdownExecutor(scheduledExecutor);
                    }
                    // Clearing the flag lets a later ExecutorInitTask create fresh executors.
                    ExecutorUtil.callbackEnabled = false;
                }
                return;
            }
            default: {
                ContinuityAdapter continuityAdapter = this.device;
                Context context = this.context;
                SdkLog.logInfo("ContinuityAdapterImpl", "unbindService", "-");
                continuityAdapter.unbindService(context);
                return;
            }
        }
    }
}
