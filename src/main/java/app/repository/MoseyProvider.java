package app.repository;

/** Access to the companion settings provider. */
public interface MoseyProvider extends repository.CapacitySource, state.ObservableSource {
    app.chain.TaskStep fetch(app.config.AppConfig key);
}
