package continuity.core;

// PLACEHOLDER H9
public class RegistryTracker {
}
