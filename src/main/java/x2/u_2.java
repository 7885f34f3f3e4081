package x2;

/** An ASN.1 value as read: its tag number and raw content octets (subclasses for the kinds decoded further). */
public class u_2 implements g_2 {
    public final int tag;
    public final byte[] content;

    public u_2(int tag, byte[] content) {
        this.tag = tag;
        this.content = content;
    }
}
