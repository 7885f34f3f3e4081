/*
 * Owns the SDK's shared thread pools and submits tasks to them so that a rejected submission is
 * logged instead of thrown. The single-thread main executor exists from class load. The callback
 * executor is used only when it is set and callbackEnabled is true; otherwise the callback is
 * dropped with a warning and the caller gets no signal.
 */
package app.concurrent;

import app.executor.MultiTaskRunnable;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class ExecutorUtil {

  public static ThreadPoolExecutor ioExecutor = null;

  public static ScheduledThreadPoolExecutor scheduledExecutor = null;

  public static ThreadPoolExecutor callbackExecutor = null;

  /**
   * Must stay above defaultExecutor, because static fields initialise in text order and moving it
   * below would leave defaultExecutor null.
   */
  public static final ThreadPoolExecutor mainExecutor = newExecutor("ExecutorMain: ", 1, false);

  /** True between the SDK's start (callback, IO and scheduled executors made) and its shutdown. */
  public static boolean callbackEnabled = false;

  public static final ThreadPoolExecutor defaultExecutor = mainExecutor;

  /**
   * Returns false instead of throwing when the pool rejects the task; with the unbounded queue
   * this mainly happens once the pool has been shut down.
   */
  public static boolean executeSafely(ThreadPoolExecutor poolExecutor, Runnable runnable) {
    try {
      poolExecutor.execute(new MultiTaskRunnable(1, runnable));
      return true;
    } catch (RejectedExecutionException rejectedExecutionException) {
      SdkLog.logWarning("ExecutorUtil", "execute", rejectedExecutionException.getMessage());
      return false;
    }
  }

  public static void executeOnCallback(Runnable runnable) {
    if (!callbackEnabled || callbackExecutor == null) {
      SdkLog.logWarning("ExecutorUtil", "executeOnCallback", "fail to execute : " + callbackEnabled + ", " + (callbackExecutor != null));
      return;
    }
    executeSafely(callbackExecutor, runnable);
  }

  public static void executeOnMain(Runnable runnable) {
    executeSafely(mainExecutor, runnable);
  }

  public static ThreadPoolExecutor createExecutor(String key, int size, boolean timeout) {
    return newExecutor(key, size, timeout);
  }

  /** Runs a result callback on the callback executor. */
  public static void dispatch(Runnable runnable) {
    executeOnCallback(runnable);
  }

  public static ThreadPoolExecutor newExecutor(String key, int size, boolean timeout) {
    // Core and maximum size are equal and the queue is unbounded, so extra tasks wait; the
    // 60-second keep-alive applies only when timeout is true.
    ThreadPoolExecutor executor = new ThreadPoolExecutor(
      size,
      size,
      60L,
      TimeUnit.SECONDS,
      new LinkedBlockingQueue(),
      new NamedThreadFactory(key, 0));
    executor.allowCoreThreadTimeOut(timeout);
    return executor;
  }

  public static void shutdownExecutor(ThreadPoolExecutor executor) {
    List<Runnable> runnables = executor.shutdownNow();
    if (runnables != null) {
      for (Runnable runnable : runnables) {
        SdkLog.logDebug("ExecutorUtil", "shutdown", "shutdown, but not executed" + runnable);
      }
    }
  }
}
