package rx.executor;

/**
 * A name in the line of scheduler names (... > WorkScheduler > ExecutorScheduler > PlatformScheduler):
 * a scheduler whose workers run on an executor or a handler; it adds no members.
 */
public abstract class ExecutorScheduler extends app.reactive.WorkScheduler {
}
