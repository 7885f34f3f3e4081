package connection;

public class TimedDiscovery {
}
