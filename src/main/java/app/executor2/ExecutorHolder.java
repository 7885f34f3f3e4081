/*
 * Kind 1 uses a plain Object as its lock and creates a four-thread pool from WorkerThreadFactory;
 * any other kind uses a nested kind-1 holder as the lock.
 */
package app.executor2;

import java.util.concurrent.Executors;

import app.connection2.LogWriter;

public final class ExecutorHolder extends LogWriter {
   public static volatile ExecutorHolder instance;
   public final Object lock;

   public ExecutorHolder(int kind) {
      super();
      switch (kind) {
      case 1:
         this.lock = new Object();
         Executors.newFixedThreadPool(4, new WorkerThreadFactory());
         return;
      default:
         this.lock = new ExecutorHolder(1);
         return;
      }
   }
}
