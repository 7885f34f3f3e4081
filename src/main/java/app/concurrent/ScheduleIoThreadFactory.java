/*
 * Makes daemon pool threads named by thread id: kind 0 gives priority 4 and an "ExecutorSchedule:
 * " prefix, and any other kind gives priority 5 and an "io-" prefix.
 */
package app.concurrent;

import java.util.concurrent.ThreadFactory;

public final class ScheduleIoThreadFactory implements ThreadFactory {

  public final int type;
  
  public ScheduleIoThreadFactory(int i) {
    this.type = i;
  }

  @Override
  public final Thread newThread(Runnable runnable) {
    switch (this.type) {
      case 0: {
        Thread thread = new Thread(runnable);
        thread.setPriority(Thread.NORM_PRIORITY - 1);
        thread.setDaemon(true);
        // For example, thread id 17 is named "ExecutorSchedule: 17".
        thread.setName("ExecutorSchedule: " + thread.getId());
        return thread;
      }
    }
    Thread thread = new Thread(runnable);
    thread.setPriority(Thread.NORM_PRIORITY);
    thread.setDaemon(true);
    thread.setName("io-" + thread.getId());
    return thread;
  }
}
