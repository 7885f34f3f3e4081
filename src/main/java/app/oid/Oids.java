/*
 * Builds the shared baseOid once at class load by chaining the child components 1, 5 and 1 beneath
 * a fixed root identifier.
 */
package app.oid;

import asn1.ObjectIdentifier;

public abstract class Oids {

    public static final ObjectIdentifier baseOid;

    static {
        ObjectIdentifier root = new ObjectIdentifier("1.3.6.1.4.1.3029");
        ObjectIdentifier branch1 = new ObjectIdentifier("1", root);
        ObjectIdentifier branch5 = new ObjectIdentifier("5", branch1);
        baseOid = new ObjectIdentifier("1", branch5);
    }

}
