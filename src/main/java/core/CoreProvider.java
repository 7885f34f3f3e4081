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
    private static AppRepositoriesImpl repositories;
    private static RunState runState;

    private CoreProvider() {
    }

    /** The first context builds the repositories over the process container. */
    public static synchronized AppRepositories repositories(Context context) {
        if (repositories == null) {
            repositories = new AppRepositoriesImpl((ServiceContainer) NetworkUtil.getInstance(context));
        }
        return repositories;
    }

    /** The service's running flag; it is the flag ObserverJobService reads. */
    public static synchronized RunState runState(Service service) {
        if (runState == null) {
            runState = new RunState(NetworkUtil.getNetworkStatsStore(service).accountHolder);
        }
        return runState;
    }
}
