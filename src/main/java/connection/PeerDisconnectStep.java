package connection;

public class PeerDisconnectStep {
}
