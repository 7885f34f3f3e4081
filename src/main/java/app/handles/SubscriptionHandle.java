package app.handles;

public class SubscriptionHandle {
}
