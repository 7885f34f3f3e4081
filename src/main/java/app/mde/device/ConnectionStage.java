/*
 * Lifecycle stages of a connection; ConnectionRequest prints any stage other than NONE.
 */
package app.mde.device;

public enum ConnectionStage {
    NONE,
    CONNECTING,
    CONNECTED,
    DISCONNECTING,
    DISCONNECTED
}
