package i2;

import app.task.Task;

import chain.DelayedChain;

import observers.Observer;

import reactive.ConnectionListenHelper;

import java.util.concurrent.TimeUnit;

/** A task that fails with a TimeoutException when its source gives no result within the time. */
public final class b_2 extends DelayedChain {
    public final Task source;
    public final long time;
    public final TimeUnit unit;
    public final ConnectionListenHelper scheduler;

    public b_2(Task source, long time, TimeUnit unit, ConnectionListenHelper scheduler) {
        this.source = source;
        this.time = time;
        this.unit = unit;
        this.scheduler = scheduler;
    }

    @Override
    protected void subscribeActual(Observer observer) {
        source.timeout(time, unit, scheduler).subscribe(observer);
    }
}
