package app.mde.device;

public abstract class OrderTables {
    /**
     * Each name spells out its contents, e.g. ORDER_312 is {3, 1, 2}. The arrays are shared, so
     * callers must not write into them.
     */
    public static final int[] ORDER_312 = {
        3, 1, 2
    };
    public static final int[] ORDER_321 = {
        3, 2, 1
    };
    public static final int[] ORDER_31 = {
        3, 1
    };
    public static final int[] ORDER_21 = {
        2, 1
    };
    public static final int[] ORDER_213 = {
        2, 1, 3
    };
    public static final int[] ORDER_123 = {
        1, 2, 3
    };
    public static final int[] ORDER_12 = {
        1, 2
    };
    public static final int[] ORDER_13 = {
        1, 3
    };
    public static final int[] ORDER_1 = {
        1
    };

}
