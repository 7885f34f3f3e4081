package app.social;

// PLACEHOLDER H9
public class SakRepository {
}
