/*
 * Logs initialization and starts the shared executors once, guarded by
 * ExecutorUtil.callbackEnabled. It then sets SharedState's flag to 3 whether or not the executors
 * were already running.
 */
package continuity.core;

import app.concurrent.ExecutorUtil;
import app.concurrent.ScheduleIoThreadFactory;
import app.concurrent.SdkLog;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;

public final class ExecutorInitTask implements Runnable {
    @Override
    public final void run() {
        SdkLog.logInfo("ContinuityAdapterImpl", "initialize", "INIT_SUCCESS");
        ThreadPoolExecutor defaultExecutor = ExecutorUtil.defaultExecutor;
        SdkLog.logInfo("ExecutorUtil", "start", "sIsStarted = " + ExecutorUtil.callbackEnabled);
        // The guard keeps a second run from replacing executors that already exist.
        if (!ExecutorUtil.callbackEnabled) {
            // The callback and IO executors are created with 1 and 64 as their size arguments,
            // respectively.
            ExecutorUtil.callbackExecutor = ExecutorUtil.createExecutor("ExecutorCallback: ", 1, true);
            ExecutorUtil.ioExecutor = ExecutorUtil.createExecutor("ExecutorIO: ", 64, true);
            // A single core thread that may time out when idle. Delayed tasks are dropped on
            // shutdown, and cancelled tasks leave the queue at once.
            ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1, new ScheduleIoThreadFactory(0));
            executor.allowCoreThreadTimeOut(true);
            executor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
            executor.setRemoveOnCancelPolicy(true);
            ExecutorUtil.scheduledExecutor = executor;
            // The flag is set only after all three executors are assigned.
            ExecutorUtil.callbackEnabled = true;
        }
        SharedState.state.state = 3;
    }
}
