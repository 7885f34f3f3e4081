/*
 * Session lifecycle states; AwareSessionBase switches on their ordinals, so their order matters.
 */
package app.wifi.aware;

public enum SessionState {
    NONE,
    STARTING,
    ATTACH_FAILURE,
    SESSION_FAILURE,
    STARTED
}
