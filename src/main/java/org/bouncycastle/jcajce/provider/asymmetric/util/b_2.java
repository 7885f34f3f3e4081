package org.bouncycastle.jcajce.provider.asymmetric.util;

public class b_2 {
}
