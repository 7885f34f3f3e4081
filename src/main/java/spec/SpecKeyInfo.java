package spec;

import params.AsymmetricKey;

/**
 * A McEliece CCA2 public key: code length (first), error count (second), encoded generator matrix
 * (third) and digest name.
 */
public final class SpecKeyInfo extends AsymmetricKey {
    public final int first;
    public final int second;
    public final byte[] third;
    public final String name;

    public SpecKeyInfo(int first, int second, byte[] third, String name) {
        super(false);
        this.first = first;
        this.second = second;
        this.third = third.clone();
        this.name = name;
    }
}
