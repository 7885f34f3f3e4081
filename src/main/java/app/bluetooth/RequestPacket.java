package app.bluetooth;

/** A discovery request seen on air: the requester's address, its hashes and its payload. */
public final class RequestPacket {
    public final String address;
    /** The parsed advert the request came in (null for requests handed over otherwise). */
    public bluetooth.Packet source;
    public byte[] accountHash;
    public byte[] deviceHash;
    public byte[] salt;
    public byte[] payload;
    public byte[] payloadExtension;
    public int version;
    public int flags;
    public int rssi;

    public RequestPacket(String address) {
        this.address = address;
    }

    @Override
    public String toString() {
        return "RequestPacket{" + app.device4.PrivacyMask.maskDeviceId(this.address) + ", flags=" + this.flags + ", rssi=" + this.rssi + "}";
    }
}
