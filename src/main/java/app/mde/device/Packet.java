/*
 * Carries a fixed type code plus a settable sequence and payload; toString shows only the code.
 */
package app.mde.device;

public final class Packet {
    public final int code;

    public int sequence;

    public byte[] payload;
    public Packet(int code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "type=" + code;
    }
}
