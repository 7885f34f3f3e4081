package app.continuity;

import android.os.IInterface;

/**
 * Binder interface for continuity commands; it declares nothing beyond asBinder.
 */
public interface ContinuityCommand extends IInterface
{
}
