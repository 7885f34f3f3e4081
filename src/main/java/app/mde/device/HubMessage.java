package app.mde.device;

/** A message from the context hub nano app: its type, the sequence step it answers and the body. */
public final class HubMessage {
    public final int type;
    public final int sequence;
    public final byte[] payload;

    public HubMessage(int type, int sequence, byte[] payload) {
        this.type = type;
        this.sequence = sequence;
        this.payload = payload;
    }
}
