/*
 * Holds one shared, mutable list of seven single-bit values, not in ascending order.
 */
package app.continuity;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class BitmaskConstants {
    public static final ArrayList BITMASKS = new ArrayList(Arrays.asList(1, 16, 2, 4, 8, 32, 64));
}
