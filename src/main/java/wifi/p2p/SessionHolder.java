package wifi.p2p;

/** The result of looking a P2P target up in the peer list; EMPTY when it was not found. */
public class SessionHolder {
    public static final SessionHolder EMPTY = new SessionHolder();
}
