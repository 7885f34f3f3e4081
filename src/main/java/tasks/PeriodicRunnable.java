package tasks;

/**
 * The body of a periodic schedule; it runs once per period until its disposable is disposed.
 */
public interface PeriodicRunnable extends Runnable {
}
