/*
 * Lists the constants that MessageEnvelope.getTypeCase returns, one for each typeCase_ value from
 * 3 to 6 and one for 0.
 */
package app.device.proto;

public enum MessageTypeCase {
    DISCOVERY_RESPONSE,
    HELLO,
    AUTHENTICATION,
    RESERVED,
    TYPE_NOT_SET;
}
