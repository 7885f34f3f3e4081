package x2;

import java.nio.charset.StandardCharsets;

/** A character string (UTF8String, PrintableString, IA5String...); J holds its text. */
public final class a0_2 extends u_2 {
    public final String J;

    public a0_2(int tag, byte[] content) {
        super(tag, content);
        this.J = new String(content, tag == 12 ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1);
    }
}
