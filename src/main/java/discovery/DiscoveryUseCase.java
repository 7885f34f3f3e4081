package discovery;

/** The discovery request use case as its background tasks hold it (DiscoveryRequestUseCaseImpl). */
public interface DiscoveryUseCase {
}
