package app.repository;

/** Access to the companion settings provider. */
public interface MoseyProvider extends repository.CapacitySource {
    app.chain.TaskStep fetch(app.config.AppConfig key);
}
