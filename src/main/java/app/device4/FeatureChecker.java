package app.device4;

public class FeatureChecker {
}
