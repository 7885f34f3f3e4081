package contracts;

/** Wi-Fi Aware resource limits. */
public interface ResourceLimits extends app.environment.ResourceChecker {
}
