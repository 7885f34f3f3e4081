/*
 * Maps a DeviceType to a Boolean by enum ordinal. Kind 0 accepts ordinals 1 and 2, and every other
 * kind accepts ordinals 1, 3, 4 and 5. Reordering the enum would change which types match.
 */
package app.device2;

import java.util.function.Function;

import app.mde.device.DeviceType;

public final class DeviceTypeMapper implements
        Function {

    public final int kind;

    public DeviceTypeMapper(int i) {
        this.kind = i;
    }

    @Override
    public final Object apply(Object obj) {
        int n;

        switch (this.kind) {
            default:
                n = ((DeviceType) obj).ordinal();
                switch (n) {
                    default:
                        return false;

                    case 3:
                    case 4:
                    case 5:
                    case 1:
                        return true;
                }

            case 0:
                n = ((DeviceType) obj).ordinal();
                switch (n) {
                    default:
                        return Boolean.FALSE;

                    case 2:
                    case 1:
                        return true;
                }
        }
    }
}
