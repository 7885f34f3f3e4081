package sources;

/** The aware subscriber that the broadcast manager hands out; UsdDiscoveryResponder keeps it as the AwareEnvironment and casts it back to AwareSubscriber. */
public interface FeatureStore extends app.aware.AwareEnvironment {
}
