/*
 * Holds three constant int arrays of attribute resource identifiers, kept as separate groups; the
 * abstract class has no methods or instance state.
 */
package app.resources;

public abstract class ResourceIds {

    public static final int[] attrsGroupA = new int[]{
            0x010101a5, 0x0101031f, 0x01010647, 0x7f030029, 0x7f03009c
    };

    public static final int[] attrsGroupB = new int[]{
            0x7f030083, 0x7f030084, 0x7f030085, 0x7f030086, 0x7f030087, 0x7f030088, 0x7f030089
    };

    public static final int[] attrsGroupC = new int[]{
            0x01010532, 0x01010533, 0x0101053f, 0x0101056f, 0x01010570, 0x7f030081, 0x7f03008a, 0x7f03008b, 0x7f03008c, 0x7f030114
    };
}
