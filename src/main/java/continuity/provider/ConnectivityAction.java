/*
 * Four connectivity actions; ordinals follow declaration order, starting at 0.
 */
package continuity.provider;

public enum ConnectivityAction {
    ENABLE_BLUETOOTH,
    DISABLE_BLUETOOTH,
    ALLOW_WIFI_SCAN,
    SET_PROTOCOL_X_DISCOVERY
}
