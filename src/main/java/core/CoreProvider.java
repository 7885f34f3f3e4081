package core;

import android.app.Service;
import android.content.Context;

import app.netutil.NetworkUtil;
import app.netutil.ServiceContainer;

import logging.LogPolicy;

import repository.AppRepositories;

import state.RunState;

/** Holds the process-wide repositories and state of the connection service. */
public final class CoreProvider {
    public static volatile LogPolicy logPolicy;
    /** -1 once the analytics client was dropped to be rebuilt. */
    public static volatile int analyticsState;
    /** Built once a process; tests that start a new container clear both. */
    public static AppRepositoriesImpl repositories;
    public static RunState runState;

    private CoreProvider() {
    }

    /** The first context builds the repositories over the process container. */
    public static synchronized AppRepositories repositories(Context context) {
        if (repositories == null) {
            repositories = new AppRepositoriesImpl((ServiceContainer) NetworkUtil.getInstance(context));
        }
        return repositories;
    }

    /**
     * The service's running flag; it is the flag ObserverJobService reads. The container's lock is
     * taken before this class's, in the order ServiceContainer.getEventBus takes them.
     */
    public static RunState runState(Service service) {
        Object running = NetworkUtil.getNetworkStatsStore(service).accountHolder;
        synchronized (CoreProvider.class) {
            if (runState == null) {
                runState = new RunState(running);
            }
            return runState;
        }
    }
}
