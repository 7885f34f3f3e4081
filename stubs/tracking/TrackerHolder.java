// Stand-in for the analytics SDK's core: holds the configuration and the local tracker.
package tracking;

import analyticsconfig.AnalyticsConfiguration;

import android.app.Application;

import app.config.TrackerConfig;
import app.tracker.AnalyticsTracker;

/** The live analytics core: its configuration and the tracker that keeps the events. */
public class TrackerHolder {
    public static TrackerHolder instance;
    public Object configuration;
    public Object tracker;

    public TrackerHolder(Application application, AnalyticsConfiguration configuration) {
        this.configuration = configuration;
        synchronized (AnalyticsTracker.class) {
            AnalyticsTracker.instance = new AnalyticsTracker(application, new TrackerConfig(configuration.version, configuration.mode));
            this.tracker = AnalyticsTracker.instance;
        }
    }
}
