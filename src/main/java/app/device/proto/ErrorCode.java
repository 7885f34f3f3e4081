/*
 * Enumerates the error codes 0 to 16, plus UNRECOGNIZED (-1) for numbers outside that list.
 * forNumber maps a number to its constant, and a() maps a constant back to its number but refuses
 * UNRECOGNIZED.
 */
package app.device.proto;

public enum ErrorCode implements com.google.protobuf.H_2 {
    UNKNOWN_ERROR(0),
    UNHANDLED_EXCEPTION(1),
    NOT_SIGN_IN(2),
    NOT_SUPPORTED(3),
    NOT_READY(4),
    BAD_FORMAT(5),
    INVALID_PARAMETER(6),
    NETWORK_NOT_AVAILABLE(7),
    PERMISSIONS_DENIED(8),
    FAIL_VERIFY_SIGN(9),
    FAIL_VERIFY_CHAIN(10),
    FAIL_DECRYPT(11),
    TARGET_BUSY(12),
    SOURCE_BUSY(13),
    REVISION_MIN(14),
    UN_AUTH_SENDER_ID(15),
    FAIL_SHARED_KEY(16),
    UNRECOGNIZED(-1);

    public final int number;

    ErrorCode(int number) {
        this.number = number;
    }

    /**
     * Returns null rather than UNRECOGNIZED for unknown numbers such as -1 or 17, so callers like
     * ErrorMessage.getErrorCode substitute UNRECOGNIZED themselves.
     */
    public static ErrorCode forNumber(int number) {
        switch (number) {
            case 0:
                return UNKNOWN_ERROR;
            case 1:
                return UNHANDLED_EXCEPTION;
            case 2:
                return NOT_SIGN_IN;
            case 3:
                return NOT_SUPPORTED;
            case 4:
                return NOT_READY;
            case 5:
                return BAD_FORMAT;
            case 6:
                return INVALID_PARAMETER;
            case 7:
                return NETWORK_NOT_AVAILABLE;
            case 8:
                return PERMISSIONS_DENIED;
            case 9:
                return FAIL_VERIFY_SIGN;
            case 10:
                return FAIL_VERIFY_CHAIN;
            case 11:
                return FAIL_DECRYPT;
            case 12:
                return TARGET_BUSY;
            case 13:
                return SOURCE_BUSY;
            case 14:
                return REVISION_MIN;
            case 15:
                return UN_AUTH_SENDER_ID;
            case 16:
                return FAIL_SHARED_KEY;
            default:
                return null;
        }
    }

    @Override
    public final int a() {
        // a() never returns the -1 of UNRECOGNIZED, so that value cannot be written back as if it
        // were a real code.
        if (this == UNRECOGNIZED) {
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }
        return this.number;
    }
}
