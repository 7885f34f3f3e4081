/*
 * Creates two ConcurrentHashMaps, each with initial capacity 1. Both branches of the mode switch
 * do the same, so every mode yields the same pair.
 */
package continuity.core;

import java.util.concurrent.ConcurrentHashMap;

public final class ConcurrentMaps {

    public final ConcurrentHashMap primaryMap;
    public final ConcurrentHashMap secondaryMap;

    public ConcurrentMaps(int mode) {
        switch (mode) {
            case 1:
                this.primaryMap = new ConcurrentHashMap(1);
                this.secondaryMap = new ConcurrentHashMap(1);
                return;
            default:
                this.primaryMap = new ConcurrentHashMap(1);
                this.secondaryMap = new ConcurrentHashMap(1);
                return;
        }
    }
}
