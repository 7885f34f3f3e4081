package bluetooth;

/** Why the identity responder restarts its response (also named UpdateReason and ScanCause). */
public enum RestartSource {
    REQUESTER,
    VISIBILITY,
    RESPONSE_HASH,
    SCREEN_STATE,
    LOCAL_DEVICE_ID,
    WIFI_STATE,
    DEVICE_IDLE_MODE,
    PRIVACY_NUMBER,
    DEVICE_NAME
}
