package contracts;

public interface ResourceLimits {
}
