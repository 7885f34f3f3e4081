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

    /*
     * Connection priorities (1 P2P, 2 Aware, 3 LAN) by LAN state: INACTIVE without LAN, PRIMARY
     * with LAN first, OTHER with LAN last. DEFAULT puts P2P before Aware, BOTH (secondary
     * candidate and preferred) Aware before P2P, PREFERRED leaves Aware out.
     */
    public static final int[] INACTIVE_DEFAULT = ORDER_12;
    public static final int[] INACTIVE_PREFERRED = ORDER_1;
    public static final int[] INACTIVE_BOTH = ORDER_21;
    public static final int[] PRIMARY_DEFAULT = ORDER_312;
    public static final int[] PRIMARY_PREFERRED = ORDER_31;
    public static final int[] PRIMARY_BOTH = ORDER_321;
    public static final int[] OTHER_DEFAULT = ORDER_123;
    public static final int[] OTHER_PREFERRED = ORDER_13;
    public static final int[] OTHER_BOTH = ORDER_213;

}
