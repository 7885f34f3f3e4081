package app.media;

/** A continuity session's listener registry (SessionRegistry), as the discovery calls take it. */
public interface SessionListener {
}
