package app.reactive;

/**
 * The bottom of the scheduler line: PlatformScheduler and the other concrete schedulers extend
 * it, so they can be held as any of the scheduler names.
 */
public abstract class WorkScheduler extends TaskScheduler {
}
