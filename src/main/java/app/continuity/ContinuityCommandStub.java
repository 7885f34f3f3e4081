/*
 * Abstract Binder base for the service side of continuity commands.
 */
package app.continuity;

import android.os.Binder;

public abstract class ContinuityCommandStub extends Binder implements
        ContinuityCommand {
    public static final int defaultCode = 0;
}
