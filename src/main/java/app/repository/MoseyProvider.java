package app.repository;

/** Access to the companion settings provider. */
public interface MoseyProvider extends repository.CapacitySource {
    app.tasks.TaskStep fetch(app.config.AppConfig key);
}
