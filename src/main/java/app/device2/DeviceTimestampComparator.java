/*
 * Orders device identities by timestamp, newest first; given timestamps 5 and 9, the entry with 9
 * sorts first.
 */
package app.device2;

import java.util.Comparator;

import app.mde.device.DeviceIdentity;

public final class DeviceTimestampComparator implements Comparator {

    @Override
    public final int compare(final Object obj, final Object obj2) {
        return Long.compare(((DeviceIdentity) obj2).timestamp, ((DeviceIdentity) obj).timestamp);
    }
}
