// Stand-in for the analytics SDK's tracker: built events go to a LogSender that keeps them locally.
package app.tracker;

import android.app.Application;

import app.config.TrackerConfig;
import app.sender.LogSender;

/** The tracker that built log events are handed to; either argument may be null. */
public class AnalyticsTracker {
    public static AnalyticsTracker instance;
    public final Application application;
    public final TrackerConfig config;
    public final LogSender sender = new LogSender();

    public AnalyticsTracker(Application application, TrackerConfig config) {
        this.application = application;
        this.config = config;
    }
}
