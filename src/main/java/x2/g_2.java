package x2;

/** Any ASN.1 value read by l_2. */
public interface g_2 {
}
