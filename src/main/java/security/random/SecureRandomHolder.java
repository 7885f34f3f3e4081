/*
 * Result listener with a SessionConfig delegate and a SecureRandom, both left null by the empty
 * constructor.
 */
package security.random;

import params.SessionConfig;
import app.numeric.ResultListener;

import java.security.SecureRandom;

public final class SecureRandomHolder implements ResultListener {
    public SessionConfig delegate;
    public SecureRandom random;

    public SecureRandomHolder() {
    }
}
