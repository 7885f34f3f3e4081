package app.mde.device;

/** What a request asks the hub: who is the requester (address, account and device hashes). */
public final class ContactQuery {
    public final String address;
    public final byte[] accountHash;
    public final byte[] deviceHash;
    public final byte[] salt;
    public final PayloadData payload;
    public final int version;
    /** The requester accepts answers while this device's screen is off. */
    public final boolean offScreen;

    private ContactQuery(String address, byte[] accountHash, byte[] deviceHash, byte[] salt, PayloadData payload, int version, boolean offScreen) {
        this.address = address;
        this.accountHash = accountHash;
        this.deviceHash = deviceHash;
        this.salt = salt;
        this.payload = payload;
        this.version = version;
        this.offScreen = offScreen;
    }

    public static ContactQuery create(String address, byte[] accountHash, byte[] deviceHash, byte[] salt, PayloadData payload, int version, boolean offScreen) {
        return new ContactQuery(address, accountHash, deviceHash, salt, payload, version, offScreen);
    }
}
