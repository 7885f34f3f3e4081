package org.bouncycastle.jcajce.provider.asymmetric.util;

import asn1.ObjectIdentifier;
import curves.CurveRegistry;

import java.util.Locale;

/** Named-curve lookups (ECUtil under its shipped short name). */
public class c_2 {
    /** The OID of a named curve, or null when the name is unknown. */
    public static ObjectIdentifier e(String name) {
        return name == null ? null : CurveRegistry.oidsByName.get(name.toLowerCase(Locale.ROOT));
    }
}
