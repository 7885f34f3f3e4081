package wifi.p2p;

public class SessionHolder {
}
