/*
 * Pairs each error with a numeric code and a message; fromCode maps a code back by scanning the
 * constants. Codes rise in declaration order but are not the ordinals, so a switch on ordinals and
 * a lookup by code use different numbers for the same constant.
 */
package app.error;

/**
 * The program's error codes. Callers switch on ordinals, so the declaration order is fixed: NONE and
 * the channel and transport failures first (0-11), then the connection failures by code (12-27),
 * then authentication and peer failures (28-49).
 */
public enum ErrorCode {
    /**
     * In the 0-11 block, each constant's code equals its ordinal.
     */
    NONE(0, "None"),
    NOT_SUPPORT(1, "Not supported"),
    UNKNOWN_ERROR(2, "Unknown error"),
    CONNECT_FAIL(3, "Channel connect fail"),
    PACKET_LOSS(4, "Packet loss"),
    INTERNAL_FAIL(5, "Internal fail"),
    GATT_SERVICE_FAIL(6, "GATT service fail"),
    GATT_CHARACTERISTIC_FAIL(7, "GATT characteristic fail"),
    CONFIG_FAIL(8, "Config fail"),
    WRITE_FAIL(9, "Write fail"),
    READ_FAIL(10, "Read fail"),
    INVALID_PARAMETER(11, "Parameter is invalid"),
    /**
     * First constant whose code differs from its ordinal: ordinal 12, code 100.
     */
    CONNECTION_LOST(100, "Connection lost"),
    NOTIFY_TIMEOUT(201, "Connection timeout"),
    GROUP_CREATE_FAIL(202, "Fail to create group"),
    DEVICE_SCREEN_OFF(203, "Device screen off"),
    REJECTED(204, "Receiver device rejected connection"),
    HOTSPOT_CONFLICT(205, "Hotspot conflict"),
    NOT_AVAILABLE(206, "Not available"),
    CANCELED(207, "Canceled"),
    SESSION_CLOSED(250, "Session closed"),
    HOTSPOT_ENABLED(252, "Hotspot enabled"),
    AWARE_PREPARE_FAIL(300, "Connection preparing failed when using aware"),
    AWARE_NETWORK_UNAVAILABLE(301, "Aware network is unavailable"),
    AWARE_ATTACH_FAIL(302, "Aware attach fail"),
    AWARE_SESSION_CONFIG_FAIL(303, "Aware session config fail"),
    CONNECTION_LOST_AFTER_CONNECTED(304, "Connected connection was lost"),
    BLE_ADDRESS_NOT_FOUND(402, "Ble address not found"),
    /**
     * Ordinal 28, where the authentication and peer range starts. BLE_ADDRESS_NOT_FOUND just above
     * keeps ordinal 27, in the connection range, despite its 400-series code.
     */
    BUDDY_FAIL(405, "Buddy device authentication fail"),
    EVERYONE_FAIL(406, "Everyone authentication fail"),
    MY_FAIL(407, "My device authentication fail"),
    SAK_VERIFY_FAIL(408, "SAK verification fail"),
    SHARED_KEY_FAIL(409, "Shared key authentication fail"),
    FAMILY_FAIL(410, "Family authentication fail"),
    L2CAP_OPEN_FAIL(430, "L2CAP open fail"),
    GATT_CONNECT_FAIL(431, "GATT connect fail"),
    SOCKET_CONNECT_FAIL(432, "Socket connect fail"),
    PEER_CONNECT_FAIL(433, "connect fail"),
    PEER_BUSY(434, "Peer busy"),
    PEER_NOT_READY(435, "Peer not ready"),
    PEER_UNREACHABLE(436, "Peer unreachable"),
    PEER_CLOSED(437, "Peer closed"),
    OPEN_FAIL(438, "open fail"),
    OPEN_TIMEOUT(439, "open timeout"),
    DEVICE_NOT_FOUND(500, "Device not found"),
    SOURCE_BUSY(501, "Source busy"),
    TARGET_BUSY(502, "Target busy"),
    SERVICE_UNAVAILABLE(503, "Service unavailable"),
    RECEIVER_UPDATE_REQUIRED(504, "Receiver update required"),
    /**
     * Ordinal 49. Adding a constant after this one leaves earlier ordinals alone; inserting one
     * anywhere else shifts them.
     */
    UN_AUTH_SENDER_ID(505, "Unauthorized sender id");

    /**
     * All fifty codes are distinct, so fromCode matches at most one constant.
     */
    public final int code;
    public final String message;

    ErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** The constant with that code; UNKNOWN_ERROR for a code that none has. */
    public static ErrorCode fromCode(int code) {
        // Scans a fresh copy of values() on every call, in declaration order.
        for (ErrorCode errorCode : values()) {
            if (errorCode.code == code) {
                return errorCode;
            }
        }
        // Reached for an unlisted code such as 251, which lies between SESSION_CLOSED and
        // HOTSPOT_ENABLED. fromCode(2) also gives UNKNOWN_ERROR, so a caller cannot tell the two
        // cases apart.
        return UNKNOWN_ERROR;
    }
}
