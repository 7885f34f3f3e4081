package store;

import java.util.concurrent.CopyOnWriteArraySet;

/** The peers currently reachable, each kept once. */
public final class PeerStore {
    public final CopyOnWriteArraySet<Object> peers = new CopyOnWriteArraySet<>();

    public void add(Object peer) {
        peers.add(peer);
    }

    public void remove(Object peer) {
        peers.remove(peer);
    }
}
