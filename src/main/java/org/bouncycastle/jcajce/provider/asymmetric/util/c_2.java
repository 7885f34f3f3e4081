package org.bouncycastle.jcajce.provider.asymmetric.util;

public class c_2 {
}
