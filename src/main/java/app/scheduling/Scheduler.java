package app.scheduling;

import reactive.ConnectionListenHelper;

/**
 * A scheduler under the name some callers use; every concrete scheduler extends the bottom of
 * this line (ConnectionListenHelper > Scheduler > TaskScheduler > WorkScheduler).
 */
public abstract class Scheduler extends ConnectionListenHelper {
}
