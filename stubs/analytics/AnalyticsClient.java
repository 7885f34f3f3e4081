// Stand-in for the analytics SDK's client: events are kept on the phone, never sent to a server.
package analytics;

import analyticsconfig.AnalyticsConfiguration;

import android.app.Application;

import contextutil.ContextChecks;

import tracking.TrackerHolder;

/**
 * The process's analytics client. core is null when analytics may not run (a restricted context
 * or a disabled configuration); the application then rebuilds the client on its next start.
 */
public class AnalyticsClient {
    public static AnalyticsClient instance;
    public final TrackerHolder core;

    public AnalyticsClient(Application application, AnalyticsConfiguration configuration) {
        if (configuration != null && configuration.enabled && !ContextChecks.isRestricted(application)) {
            core = new TrackerHolder(application, configuration);
            TrackerHolder.instance = core;
        } else {
            core = null;
        }
    }
}
