/*
 * Pairs a ServiceHolder owner with an initially empty concurrent map; ContinuityAdapter.reset
 * empties that map.
 */
package continuity;

import continuity.core.ServiceHolder;

import java.util.concurrent.ConcurrentHashMap;

public final class ChannelRegistry {
    public final ServiceHolder owner;
    public final ConcurrentHashMap entries;

    /**
     * Both variant branches set the same owner and a map with initial capacity 1, so variant does
     * not change the result.
     */
    public ChannelRegistry(ServiceHolder serviceHolder, int variant) {
        switch (variant) {
            case 1:
                this.owner = serviceHolder;
                this.entries = new ConcurrentHashMap(1);
                return;
            default:
                this.owner = serviceHolder;
                this.entries = new ConcurrentHashMap(1);
                return;
        }
    }
}
