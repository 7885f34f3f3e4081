/*
 * Applies the user's Wi-Fi dialog choice to one ConnectionSession: it logs the choice, clears the
 * session's netDisabled flag and, when the command's device is known and of a trusted type, sends
 * a Decision for that command id and device name. Confirm and reject differ only in the Decision's
 * second argument, 1 against 0. Each instance carries one fixed choice, so a confirm and a reject
 * need separate handlers.
 */
package app.connection;

import app.device2.LocalDeviceRepository;

import app.mde.device.Command;
import app.mde.device.ConnectionSession;
import app.mde.device.Decision;
import app.mde.device.DeviceIdentity;

import app.util.AppLog;

import java.util.function.Consumer;

public final class WifiDialogResultHandler implements Consumer {
    /**
     * Fixed choice for this handler; it selects both the logged label and the Decision sent.
     */
    public final boolean confirmed;
    public final ConnectionResponseUseCase useCase;

    public WifiDialogResultHandler(ConnectionResponseUseCase connectionResponseUseCase, boolean confirmed) {
        this.useCase = connectionResponseUseCase;
        this.confirmed = confirmed;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        ConnectionSession connectionSession = (ConnectionSession) obj;
        StringBuilder sb = new StringBuilder("(DIALOG_");
        boolean confirmed = this.confirmed;
        AppLog.info("ConnectionResponseUseCaseImpl", "handleWifiDialogResult", sb.append(confirmed ? "CONFIRM) " : "REJECT) ").append(connectionSession.toString()).toString());
        // Cleared before the trust check, so untrusted and unknown devices also get it reset.
        connectionSession.netDisabled = false;
        ConnectionResponseUseCase connectionResponseUseCase = this.useCase;
        DeviceIdentity deviceIdentity = ((LocalDeviceRepository) connectionResponseUseCase.p2pStore).findDevice(connectionSession.command.deviceName);
        // A device missing from the store counts as untrusted, so no Decision is sent for it.
        boolean trusted = deviceIdentity != null ? deviceIdentity.deviceType.isTrusted() : false;
        if (trusted) {
            Command command = connectionSession.command;
            int i = command.commandId;
            String str = command.deviceName;
            if (confirmed) {
                // For command id 12 on "tv", a confirm sends Decision(12, 1, 0, "tv") and a reject
                // sends Decision(12, 0, 0, "tv").
                connectionResponseUseCase.sendAnswer(new Decision(i, 1, 0, str));
            } else {
                connectionResponseUseCase.sendAnswer(new Decision(i, 0, 0, str));
            }
        }
    }
}
