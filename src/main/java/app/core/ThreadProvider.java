package app.core;

import platform.SchedulerProvider;

/**
 * The app's thread pools: schedulers for repository streams, released in close().
 */
public interface ThreadProvider extends SchedulerProvider {
    void close();
}
