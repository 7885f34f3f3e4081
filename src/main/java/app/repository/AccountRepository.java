package app.repository;

/**
 * An account source: the Samsung account sign-in state (SamsungAccountRepository) or the social
 * account service (SocialServiceRepository). Users cast it to the one they were given.
 */
public interface AccountRepository {
    void close();
}
