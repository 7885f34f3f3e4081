package app.session;

/**
 * The service's record of authentication runs, handed to the auth factory by the service
 * container (ServiceContainer.getAuthMeter()).
 */
public interface AuthMeter {
}
