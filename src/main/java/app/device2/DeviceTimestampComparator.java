package app.device2;

import java.util.Comparator;

public final class DeviceTimestampComparator implements Comparator {

    /**
     * Descending order, so newer timestamps sort first.
     */
    @Override
    public final int compare(final Object obj, final Object obj2) {
        return ((app.mde.device.DeviceIdentity)obj2).timestamp < ((app.mde.device.DeviceIdentity)obj).timestamp ? -1 : (((app.mde.device.DeviceIdentity)obj2).timestamp == ((app.mde.device.DeviceIdentity)obj).timestamp ? 0 : 1);
    }
}
