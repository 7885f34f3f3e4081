package lifecycle;

// PLACEHOLDER H9
public interface LifecycleComponent {
}
