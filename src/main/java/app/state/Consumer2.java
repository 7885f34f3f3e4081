package app.state;

// PLACEHOLDER H9
public interface Consumer2 {
}
