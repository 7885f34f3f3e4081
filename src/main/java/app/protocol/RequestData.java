package app.protocol;

/**
 * A request sent over an auth channel: either a protobuf ServerMessage or an LTV message. Each kind
 * implements one method of each pair below, and the other follows from it.
 */
public interface RequestData {
    /** The request as it goes on the wire. */
    default byte[] getBytes() {
        return getPayload();
    }

    default byte[] getPayload() {
        return getBytes();
    }

    /** Matches a response to this request. */
    default int getRequestId() {
        return getSequenceNumber();
    }

    default int getSequenceNumber() {
        return getRequestId();
    }

    default int getMessageType() {
        return getRequestType();
    }

    default int getRequestType() {
        return getMessageType();
    }

    default boolean expectsReply() {
        return true;
    }

    default boolean isIdentifyRequest() {
        return false;
    }

    /** The sending device's id, or null where the request names none. */
    default String getId() {
        return null;
    }
}
