package broadcast;

public class BroadcastManagerImpl {
}
