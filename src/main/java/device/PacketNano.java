package device;

/** A message from the nano app: type, sequence and payload. */
public final class PacketNano {
    public final int type;
    public final int sequence;
    public final byte[] payload;

    public PacketNano(int type, int sequence, byte[] payload) {
        this.type = type;
        this.sequence = sequence;
        this.payload = payload;
    }
}
