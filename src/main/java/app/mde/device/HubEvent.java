package app.mde.device;

/** A message from the context hub nano app: its type, context type and payload. */
public final class HubEvent {
    public final int type;
    public final int contextType;
    public final byte[] payload;

    public HubEvent(int type, int contextType, byte[] payload) {
        this.type = type;
        this.contextType = contextType;
        this.payload = payload;
    }
}
