package app.identity;

/**
 * Why the family id is asked for: the app's own request, or a broadcast from the account service.
 */
public enum IdTrigger {
    APP_REQUEST,
    BROADCAST
}
