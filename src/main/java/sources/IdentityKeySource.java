package sources;

/** The source of contact identity hashes (ContactHashRepository); users cast it back to resolve hashes. */
public interface IdentityKeySource {
}
