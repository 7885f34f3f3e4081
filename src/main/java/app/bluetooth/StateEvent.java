package app.bluetooth;

/** What changed when the identity responder re-evaluates its response. */
public enum StateEvent {
    REQUESTER,
    SCREEN_STATE,
    RESPONSE_HASH,
    VISIBILITY
}
