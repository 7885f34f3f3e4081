package bluetooth;

/** Why the identity responder restarts its response. */
public enum RestartSource {
    REQUESTER,
    VISIBILITY
}
