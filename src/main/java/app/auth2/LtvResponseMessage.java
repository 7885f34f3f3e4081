/*
 * Holds a reply's sequence number, key index and payload bytes. Only the sequence number and
 * payload are exposed through ResponseData, so keyIndex is read from the public field.
 */
package app.auth2;

import app.protocol.ResponseData;

public final class LtvResponseMessage implements ResponseData {
    public final int sequenceNumber;
    public final short keyIndex;
    public final byte[] payload;

    public LtvResponseMessage(int sequenceNumber, short keyIndex, byte[] payload) {
        this.sequenceNumber = sequenceNumber;
        this.keyIndex = keyIndex;
        this.payload = payload;
    }

    @Override
    public int getSequenceNumber() {
        return this.sequenceNumber;
    }

    @Override
    public byte[] getPayload() {
        return this.payload;
    }
}
