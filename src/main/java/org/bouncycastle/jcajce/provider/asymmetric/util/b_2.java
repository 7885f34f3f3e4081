package org.bouncycastle.jcajce.provider.asymmetric.util;

import app.numeric.CurveParams;

import java.security.spec.ECFieldFp;
import java.security.spec.EllipticCurve;

/** Converts a JCA curve to the app's prime curve (EC5Util under its shipped short name). */
public class b_2 {
    /** The prime curve of a JCA curve over a prime field; order and cofactor are not part of it. */
    public static CurveParams a(EllipticCurve curve) {
        if (!(curve.getField() instanceof ECFieldFp)) {
            throw new IllegalArgumentException("only prime field curves are supported");
        }
        return new CurveParams(((ECFieldFp) curve.getField()).getP(), curve.getA(), curve.getB(), null, null);
    }
}
