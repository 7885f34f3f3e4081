package usecase;

/** The two subscriptions of one connection watch: status changes and connection events. */
public final class WatchSession {
    public Object statusObserver;
    public Object eventObserver;
}
