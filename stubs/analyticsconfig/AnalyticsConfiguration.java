// Stand-in for the analytics SDK's configuration (the SDK reports to a server that is not rebuilt).
package analyticsconfig;

/** What the application tells the analytics client: whether it may log, the mode, the app version. */
public class AnalyticsConfiguration {
    public boolean enabled;
    public int mode;
    public String version;
}
