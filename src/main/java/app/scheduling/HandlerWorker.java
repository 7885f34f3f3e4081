/*
 * Runs tasks on an Android Handler as a reactive Worker. Each task is posted as an asynchronous
 * delayed message tagged with this worker, and dispose() cancels them all together. The volatile
 * cancelled flag is shared by schedule and dispose, and schedule checks it both before and after
 * posting.
 */
package app.scheduling;

import reactive.Worker;
import disposables.Disposable;
import disposal.EmptyDisposable;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.TimeUnit;

public final class HandlerWorker extends Worker {
    public volatile boolean cancelled;
    public final Handler handler;

    public HandlerWorker(Handler handler) {
        this.handler = handler;
    }

    @Override
    public final Disposable schedule(Runnable runnable, long j, TimeUnit timeUnit) {
        if (timeUnit == null) {
            throw new NullPointerException("unit == null");
        } else if (this.cancelled) {
            return EmptyDisposable.INSTANCE;
        } else {
            Handler handler = this.handler;
            ScheduledRunnable scheduledRunnable = new ScheduledRunnable(0, handler, runnable);
            Message obtain = Message.obtain(handler, scheduledRunnable);
            // Tagging the message with this worker lets dispose() remove all of its messages at once.
            obtain.obj = this;
            // Asynchronous messages are not held back by the looper's synchronization barriers.
            obtain.setAsynchronous(true);
            // For example, j = 2 with SECONDS posts the message with a 2000 ms delay. A negative
            // delay is treated by the Handler as zero.
            handler.sendMessageDelayed(obtain, timeUnit.toMillis(j));
            // dispose() can run between the first check and the post. This second check removes
            // the message just posted, so no new task runs after cancellation.
            if (!this.cancelled) {
                return scheduledRunnable;
            }
            handler.removeCallbacks(scheduledRunnable);
            return EmptyDisposable.INSTANCE;
        }
    }

    @Override
    public final void dispose() {
        this.cancelled = true;
        this.handler.removeCallbacksAndMessages(this);
    }

    @Override
    public final boolean isDisposed() {
        return this.cancelled;
    }
}
