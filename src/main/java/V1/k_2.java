package V1;

import app.reactive.WorkScheduler;

import reactive.ConnectionListenHelper;
import reactive.Worker;

/** A scheduler under its obfuscated name: runs its work on the workers of the scheduler it wraps. */
public final class k_2 extends WorkScheduler {
    public final ConnectionListenHelper target;

    public k_2(ConnectionListenHelper target) {
        this.target = target;
    }

    @Override
    public Worker createWorker() {
        return target.createWorker();
    }
}
