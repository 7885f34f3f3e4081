/*
 * Creates pool threads whose name, priority and daemon flag depend on the kind given at
 * construction, with the key used as the name or name prefix.
 */
package app.concurrent;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {

  public final int type;

  public final String namePrefix;
  
  public NamedThreadFactory(String key, int value) {
    this.type = value;
    this.namePrefix = key;
  }

  // 0: low-priority daemon threads numbered by id, 1: one max-priority thread, else: one named daemon thread
  @Override
  public final Thread newThread(Runnable target) {
    switch (this.type) {
      case 0: {
        Thread scheduledThread = new Thread(target);
        scheduledThread.setPriority(Thread.NORM_PRIORITY - 1);
        scheduledThread.setDaemon(true);
        // For example, prefix "ExecutorMain: " and thread id 42 give the name "ExecutorMain: 42".
        scheduledThread.setName(this.namePrefix + scheduledThread.getId());
        return scheduledThread;
      }
      case 1: {
        // Not marked daemon, so a live thread of this kind keeps the JVM from exiting.
        Thread mainThread = new Thread(target, this.namePrefix);
        mainThread.setPriority(Thread.MAX_PRIORITY);
        return mainThread;
      }
    }
    Thread thread = new Thread(target);
    thread.setPriority(5);
    thread.setDaemon(true);
    thread.setName(this.namePrefix);
    return thread;
  }
}
