/*
 * Maps the follow-up command numbers 0 to 3 to constants and back. UNRECOGNIZED (-1) stands for
 * any other number and cannot be sent.
 */
package app.device.proto;

/** The command a Wi-Fi Aware follow-up envelope carries. */
public enum CommandType implements com.google.protobuf.H_2 {
    UNKNOWN(0),
    CONNECT(1),
    ACCEPT(2),
    BYE(3),
    UNRECOGNIZED(-1);

    public final int number;

    CommandType(int number) {
        this.number = number;
    }

    public static CommandType forNumber(int number) {
        switch (number) {
            case 0:
                return UNKNOWN;
            case 1:
                return CONNECT;
            case 2:
                return ACCEPT;
            case 3:
                return BYE;
            default:
                // Unknown numbers give null, e.g. forNumber(9); Envelope.getCommandType turns that
                // null into UNRECOGNIZED.
                return null;
        }
    }

    @Override
    public final int a() {
        // Envelope.setCommandType calls this, so storing UNRECOGNIZED throws instead of writing
        // -1.
        if (this == UNRECOGNIZED) {
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }
        return this.number;
    }
}
