package app.reactive;

import app.scheduling.Scheduler;

/**
 * A name in the scheduler line (ConnectionListenHelper > Scheduler > TaskScheduler > WorkScheduler);
 * it adds no members.
 */
public abstract class TaskScheduler extends Scheduler {
}
