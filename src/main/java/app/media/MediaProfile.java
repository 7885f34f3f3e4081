/*
 * Holds a fixed set of media profile values and, when the class loads, picks a flag set by debug
 * mode and platform level. countItems hands a stream of the interfaces list to
 * DeviceUtil.sumIntegers and returns its result.
 */
package app.media;

import app.concurrent.DeviceUtil;

import java.util.Arrays;
import java.util.List;

import app.concurrent.SdkLog;
import app.device.SemDeviceProps;

public abstract class MediaProfile {

    public final int width;
    public final int height;
    public final List interfaces;
    public final boolean active;
    public final int width1;
    public final int width2;
    public final String height1;

    static {
        int[] flags;
        // Debug builds get all six flags; otherwise higher platformInt values get more: above
        // 150100 four, above 140500 three, above 130500 only 4, else none. For example 145000
        // yields {1, 16, 4}.
        if (SdkLog.DEBUG_ENABLED) {
            flags = new int[]{1, 16, 2, 4, 32, 64};
        } else {
            byte newer;
            if (SemDeviceProps.platformInt > 150100) {
                flags = new int[]{1, 16, 2, 4};
            } else {
                if (SemDeviceProps.platformInt > 140500) {
                    newer = 1;
                } else {
                    newer = 0;
                }

                if (newer != 0) {
                    flags = new int[]{1, 16, 4};
                } else {
                    if (SemDeviceProps.platformInt > 130500) {
                        newer = 1;
                    } else {
                        newer = 0;
                    }

                    if (newer != 0) {
                        flags = new int[]{4};
                    } else {
                        flags = new int[0];
                    }
                }
            }
        }

        DeviceUtil.sumIntegers(Arrays.stream(flags).boxed());
        DeviceUtil.sumIntegers(Arrays.stream(new int[]{1, 2, 4, 8}).boxed());
    }

    /**
     * Arguments come in a different order from the fields: width1 and width2 before active, with
     * height1 last.
     */
    public MediaProfile(int width, int height, List interfaces, int width1, int width2, boolean active, String height1) {
        this.width = width;
        this.height = height;
        this.interfaces = interfaces;
        this.width1 = width1;
        this.width2 = width2;
        this.active = active;
        this.height1 = height1;
    }

    public int countItems() {
        return DeviceUtil.sumIntegers(this.interfaces.stream());
    }
}
