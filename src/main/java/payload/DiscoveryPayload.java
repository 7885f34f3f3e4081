package payload;

// PLACEHOLDER H9
public class DiscoveryPayload {
}
