package app.task;

/**
 * The owner a DelayedRetryTask calls back: an NsdServerRepository for kind 0, a RequestDispatcher
 * otherwise.
 */
public interface TaskTarget {
}
