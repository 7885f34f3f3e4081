package app.media;

// PLACEHOLDER H9
public interface SessionListener {
}
