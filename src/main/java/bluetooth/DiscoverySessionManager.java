package bluetooth;

/**
 * The packet kind a received or sent packet carries; the constants are declared in PacketType.
 */
public final class DiscoverySessionManager extends PacketType {
    DiscoverySessionManager(String name, int ordinal, int infoBits, int flags) {
        super(name, ordinal, infoBits, flags);
    }
}
