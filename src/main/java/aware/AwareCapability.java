package aware;

// PLACEHOLDER H9
public class AwareCapability {
}
