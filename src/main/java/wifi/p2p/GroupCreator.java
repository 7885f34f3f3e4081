package wifi.p2p;

public class GroupCreator {
}
