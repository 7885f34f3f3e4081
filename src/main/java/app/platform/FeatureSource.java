package app.platform;

// PLACEHOLDER H9
public interface FeatureSource {
}
