package device;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Network policy decided per peer (for example which transport a peer may use). reset forgets
 * every decision; close also stops taking new ones.
 */
public final class NetworkPolicyRepository {
    public final ConcurrentHashMap<String, Integer> policies = new ConcurrentHashMap<>();
    public volatile boolean closed;

    public void put(String peerId, int policy) {
        if (!closed) {
            policies.put(peerId, policy);
        }
    }

    public void reset() {
        policies.clear();
    }

    public void close() {
        closed = true;
        policies.clear();
    }
}
