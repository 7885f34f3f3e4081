package engine;

/** JCA engine factories. */
public interface EngineFactory {
}
