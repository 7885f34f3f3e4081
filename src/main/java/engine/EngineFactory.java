package engine;

public interface EngineFactory {
}
