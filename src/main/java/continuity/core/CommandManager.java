/*
 * Sends an Android Message through the current sdkCommand. The result is true only when
 * sendMessage returns 0. A missing command or a RemoteException is logged and returns false.
 */
package continuity.core;

import android.os.Message;
import android.os.RemoteException;
import app.concurrent.SdkLog;
import app.continuity.ContinuityCommand;
import app.discovery.RemoteServiceStub;

public final class CommandManager {

    public final RemoteServiceStub transport;
    /**
     * volatile so a command set by one thread is seen by the thread that sends.
     */
    public volatile ContinuityCommand sdkCommand;

    public CommandManager(RemoteServiceStub transport) {
        this.transport = transport;
    }

    public final boolean sendInternalCommand(Message message) {
        // The field is read once into a local, so the null check and the call use the same
        // reference even if another thread changes the field between them.
        ContinuityCommand command = sdkCommand;
        if (command == null) {
            SdkLog.logWarning("ContinuityCommandManager", "internalCommand", "null iContinuitySdkCommand");
            return false;
        }

        try {
            // Any nonzero result from sendMessage is reported as false.
            return command.sendMessage(message) == 0;
        } catch (RemoteException e) {
            SdkLog.logWarning("ContinuityCommandManager", "internalCommand", "RemoteException : " + e.getMessage());
            return false;
        }
    }
}
