package repository;

// PLACEHOLDER H9
public class ContinuityRepository {
}
