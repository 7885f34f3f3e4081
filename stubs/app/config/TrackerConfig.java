// Stand-in for the analytics SDK's tracker settings.
package app.config;

/** Settings of one tracker: the app version it reports and the logging mode. */
public class TrackerConfig {
    public final String version;
    public final int mode;

    public TrackerConfig(String version, int mode) {
        this.version = version;
        this.mode = mode;
    }
}
