package provider;

public interface EventSourceProvider {
}
