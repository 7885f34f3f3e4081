package platform;

// PLACEHOLDER H9
public interface AdapterProvider {
}
