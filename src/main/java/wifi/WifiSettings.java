package wifi;

/** Which of the sharing activities are in the foreground. */
public final class WifiSettings {
    public volatile boolean mainActivityRunning;
    public volatile boolean subActivityRunning;
}
