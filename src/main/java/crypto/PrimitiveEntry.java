package crypto;

import torrevo.KeyStatusEnum;
import torrevo.OutputPrefixType;

/**
 * One usable key of a primitive set: its primitive, output prefix, status and prefix type.
 */
public final class PrimitiveEntry {
    public final Object primitive;
    public final byte[] prefix;
    public final KeyStatusEnum status;
    public final OutputPrefixType outputPrefixType;

    public PrimitiveEntry(Object primitive, byte[] prefix, KeyStatusEnum status, OutputPrefixType outputPrefixType) {
        this.primitive = primitive;
        this.prefix = prefix.clone();
        this.status = status;
        this.outputPrefixType = outputPrefixType;
    }

    /** The prefix this entry's ciphertexts start with. */
    public byte[] getIdentifier() {
        return prefix.clone();
    }

    public byte[] getPrefix() {
        return prefix.clone();
    }
}
