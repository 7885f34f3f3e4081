package app.ber;

import asn1.Asn1OutputStream;

import java.io.IOException;

/**
 * A universal primitive value held as its content octets: an OCTET STRING unless another tag is
 * given (BIT STRING, strings, times and the like).
 */
public class BerByteSource extends BerTaggedBase {
    public final int tag;
    public final byte[] contents;

    public BerByteSource(byte[] contents) {
        this(4, contents);
    }

    public BerByteSource(int tag, byte[] contents) {
        if (contents == null) {
            throw new NullPointerException("'contents' cannot be null");
        }
        this.tag = tag;
        this.contents = contents;
    }

    @Override
    public void encode(Asn1OutputStream out, boolean withTag) throws IOException {
        if (withTag) {
            out.writeHeader(0, tag);
        }
        out.writeLength(contents.length);
        out.writeRange(contents, 0, contents.length);
    }
}
