/*
 * Writes a fixed timestamp into each DeviceIdentity it receives. Both branches of the mode switch
 * make the same assignment, so the result does not depend on mode, and the value captured at
 * construction is reused for every element.
 */
package app.device2;

import java.util.function.Consumer;

import app.mde.device.DeviceIdentity;

public final class TimestampSetter implements Consumer {

    public final int mode;
    public final long timestamp;

    public TimestampSetter(final int mode, final long timestamp) {
        this.mode = mode;
        this.timestamp = timestamp;
    }

    @Override
    public final void accept(final Object obj) {
        switch (this.mode) {
            default:
            {
                final DeviceIdentity account = (DeviceIdentity)obj;
                account.timestamp = timestamp;
                return;
            }

            case 0:
            {
                final DeviceIdentity account = (DeviceIdentity)obj;
                account.timestamp = timestamp;
                break;
            }
        }
    }
}
