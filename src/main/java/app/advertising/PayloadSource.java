package app.advertising;

/** Source of the advertised discovery payload (DiscoveryPayload). */
public interface PayloadSource {
}
