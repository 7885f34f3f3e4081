package scheduler;

/**
 * Something that hands out schedulers (ThreadPools); callers cast it to the pool they expect.
 */
public interface SchedulerHolder {
}
