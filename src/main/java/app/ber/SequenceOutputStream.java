package app.ber;

import asn1.Asn1OutputStream;

import java.io.ByteArrayOutputStream;

/**
 * A DER output over the same buffer (values here are always written with definite lengths).
 */
public class SequenceOutputStream extends Asn1OutputStream {
    public SequenceOutputStream(ByteArrayOutputStream buffer) {
        super(buffer);
    }
}
