/*
 * Holds an incoming request's sequence number, key index, sender id and raw TLV payload, and
 * reports them through RequestData as message type 5, which always expects a reply.
 */
package app.auth2;

import app.protocol.RequestData;

public final class LtvRequestMessage implements RequestData {
    public final int sequenceNumber;
    public final short keyIndex;
    public final String senderId;
    public final byte[] payload;

    public LtvRequestMessage(int sequenceNumber, short keyIndex, String senderId, byte[] payload) {
        this.sequenceNumber = sequenceNumber;
        this.keyIndex = keyIndex;
        this.senderId = senderId;
        this.payload = payload;
    }

    @Override
    public int getMessageType() {
        return 5;
    }

    @Override
    public int getSequenceNumber() {
        return this.sequenceNumber;
    }

    @Override
    public boolean expectsReply() {
        return true;
    }

    @Override
    public byte[] getPayload() {
        // Returns the stored array itself, so any change the caller makes to it is seen here too.
        return this.payload;
    }

    @Override
    public String getId() {
        return this.senderId;
    }
}
