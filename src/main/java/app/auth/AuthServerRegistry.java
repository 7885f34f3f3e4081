package app.auth;

/** The auth servers the discovery response side listens on (an AuthReceiver). */
public interface AuthServerRegistry {
}
