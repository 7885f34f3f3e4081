package engine;

import java.security.InvalidAlgorithmParameterException;

/** Key checks before a cipher is built. */
public final class KeyValidator {
    private KeyValidator() {
    }

    /** AES keys here are 128 or 256 bits. */
    public static void validateKeySize(int sizeInBytes) throws InvalidAlgorithmParameterException {
        if (sizeInBytes != 16 && sizeInBytes != 32) {
            throw new InvalidAlgorithmParameterException("invalid key size: " + sizeInBytes + " bytes; only 128-bit and 256-bit AES keys are supported");
        }
    }
}
