package sources;

/** The aware subscriber that the broadcast manager hands out; UsdDiscoveryResponder casts it back to AwareSubscriber. */
public interface FeatureStore {
}
