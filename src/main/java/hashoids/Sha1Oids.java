/*
 * Holds the SHA-1 object identifier for use as a digest algorithm identifier.
 */
package hashoids;

import asn1.ObjectIdentifier;

public final class Sha1Oids {
    /** id-sha1 (OIW). */
    public static final ObjectIdentifier SHA1 = new ObjectIdentifier("1.3.14.3.2.26");

    private Sha1Oids() {
    }
}
