/*
 * Checks result bundles: validate may throw ScaException, and isSuccess returns a boolean.
 */
package sca.keystore;

import android.os.Bundle;

public interface BundleValidator
{
    void validate(Bundle bundle) throws ScaException;
    boolean isSuccess(Bundle bundle);
}
