package app.continuity;

import android.os.Bundle;
import android.os.IInterface;
import android.os.Message;
import android.os.RemoteException;

/**
 * Binder interface for continuity commands: a message, or a message whose result comes back in
 * the given bundle. Both return the service's status code (0 is success).
 */
public interface ContinuityCommand extends IInterface
{
    int sendMessage(Message msg) throws RemoteException;

    int sendMessageWithResult(Message msg, Bundle result) throws RemoteException;
}
