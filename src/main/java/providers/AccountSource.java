package providers;

/**
 * The account sign-in state source (AccountStateRepository, handed over as the IdleHandler);
 * PhoneVisibilityRepository keeps it as a lifecycle component and casts it back to read isSignIn().
 */
public interface AccountSource extends lifecycle.LifecycleComponent {
}
