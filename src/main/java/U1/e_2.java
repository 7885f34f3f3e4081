package U1;

import app.scheduling.PlatformScheduler;

import java.util.concurrent.Executor;

/**
 * The scheduler of one executor slot (ThreadPools, ConnectionOptions): PlatformScheduler's executor
 * kind, so each worker runs its work in order on the executor.
 */
public final class e_2 extends PlatformScheduler {
    public e_2(Executor executor) {
        super(1, executor);
    }
}
