package app.identity;

public class DiscoveryStreamHandler {
}
