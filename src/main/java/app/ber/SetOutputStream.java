package app.ber;

import asn1.Asn1OutputStream;

import java.io.ByteArrayOutputStream;

/**
 * A DL output over the same buffer.
 */
public class SetOutputStream extends Asn1OutputStream {
    public SetOutputStream(ByteArrayOutputStream buffer) {
        super(buffer);
    }
}
