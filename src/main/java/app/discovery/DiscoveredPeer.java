package app.discovery;

/** A discovered device that answered as a peer and is kept in the responder's cache. */
public class DiscoveredPeer extends DiscoveredDevice {
    public DiscoveredPeer(int deviceKind) {
        super(deviceKind);
    }
}
