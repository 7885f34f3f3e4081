package app.device.proto;

/** Which body an Envelope holds; callers switch on the ordinal (ACCEPT 0, CONNECT 1, BYE 2). */
public enum MessageType {
    ACCEPT,
    CONNECT,
    BYE,
    TYPE_NOT_SET;
}
