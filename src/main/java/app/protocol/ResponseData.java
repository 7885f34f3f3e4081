package app.protocol;

/**
 * A response received over an auth channel: either a protobuf CommandResponse or an LTV message.
 * Each kind implements one method of each pair below, and the other follows from it.
 */
public interface ResponseData {
    /** The response as it goes on the wire. */
    default byte[] getBytes() {
        return getPayload();
    }

    default byte[] getPayload() {
        return getBytes();
    }

    /** Matches this response to its request. */
    default int getSequenceNumber() {
        return getMetaData();
    }

    default int getMetaData() {
        return getSequenceNumber();
    }
}
