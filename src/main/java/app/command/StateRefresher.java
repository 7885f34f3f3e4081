/*
 * Reloads the settings of DeviceCapabilities on each value; mode 0 first resets the callback, hash
 * and timeout of its keyStore request, so the stored sequence there is dropped.
 */
package app.command;

import app.connection.PendingRequest;

public final class StateRefresher implements Y1.d {
    public final int mode;
    public final DeviceCapabilities owner;

    public StateRefresher(DeviceCapabilities owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void accept(Object obj) {
        Boolean changed = (Boolean) obj;
        switch (this.mode) {
            case 0:
                PendingRequest request = (PendingRequest) this.owner.keyStore;
                request.callback = null;
                request.requestHash = -1;
                request.timeout = -1;
                this.owner.loadSettings();
                return;
            default:
                this.owner.loadSettings();
        }
    }
}
