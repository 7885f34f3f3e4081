/*
 * Decodes a hex string through one shared AttachAction, turning any exception from it into a
 * HexDecodeException with code 0 that keeps the original exception as its cause.
 */
package util.hex;

import app.core.AttachAction;

public abstract class HexDecoder {
    public static final AttachAction decoder = new AttachAction((byte) 0, 3);

    public static byte[] decode(String str) {
        try {
            // A null string fails at str.length() inside the try, so it also comes out as
            // HexDecodeException.
            return decoder.decodeHex(str, str.length());
        } catch (Exception e) {
            HexDecodeException hexDecodeException = new HexDecodeException("exception decoding Hex string: " + e.getMessage(), 0);
            hexDecodeException.cause = e;
            throw hexDecodeException;
        }
    }
}
