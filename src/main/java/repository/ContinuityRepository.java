package repository;

// PLACEHOLDER H9 (made an interface by H15: app.options.ConnectionOptions kind 4 implements it)
public interface ContinuityRepository {
}
