package repository;

/** The state the continuity providers answer from: the account state and the social repository. */
public interface ContinuityRepository {
}
