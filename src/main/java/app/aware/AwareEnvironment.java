package app.aware;

public interface AwareEnvironment {
}
