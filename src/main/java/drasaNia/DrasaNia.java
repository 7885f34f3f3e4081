/*
 * Holds two object identifier constants, built once when this interface is initialized.
 */
package drasaNia;

import asn1.ObjectIdentifier;

public interface DrasaNia {

    ObjectIdentifier rainbowOid = new ObjectIdentifier("0.4.0.127.0.15.1.1.13.0");
    ObjectIdentifier rainbowParamsOid = new ObjectIdentifier("0.4.0.127.0.15.1.1.14.0");

}
