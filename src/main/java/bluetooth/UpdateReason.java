package bluetooth;

/** Why the identity responder refreshes its advertisement or its request state. */
public enum UpdateReason {
    REQUESTER,
    RESPONSE_HASH,
    SCREEN_STATE,
    LOCAL_DEVICE_ID,
    VISIBILITY,
    WIFI_STATE,
    DEVICE_IDLE_MODE,
    PRIVACY_NUMBER,
    DEVICE_NAME
}
