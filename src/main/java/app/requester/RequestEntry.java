package app.requester;

import app.mde.device.ContactMatch;
import scan.BleScanResult;

/** A requester the identity responder answers: its address, match and signal history. */
public final class RequestEntry extends BleScanResult {
    public static final RequestEntry NONE = new RequestEntry("");

    public byte[] payload;
    public ContactMatch match;
    public int matchHash;
    public int rssi;
    public int rssiCount;

    public RequestEntry(String address) {
        super(address);
    }

    /** Adds a signal sample with the weight of the samples already taken (0 restarts the average). */
    public final void addRssi(int value, int weight) {
        int count = Math.min(weight == 0 ? 0 : this.rssiCount, 8);
        this.rssi = (this.rssi * count + value) / (count + 1);
        this.rssiCount = count + 1;
    }

    @Override
    public String toString() {
        return "RequestEntry{" + app.device4.PrivacyMask.maskDeviceId(this.address) + ", rssi=" + this.rssi + "}";
    }
}
