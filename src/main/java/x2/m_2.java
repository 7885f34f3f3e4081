/*
 * An INTEGER: v() reads the content as big-endian two's complement, so FF gives -1 and 00 80 gives
 * 128.
 */
package x2;

import java.math.BigInteger;

/** An INTEGER. */
public final class m_2 extends u_2 {
    public m_2(byte[] content) {
        super(2, content);
    }

    public BigInteger v() {
        return new BigInteger(content);
    }
}
