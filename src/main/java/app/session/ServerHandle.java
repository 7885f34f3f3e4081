package app.session;

/** The server side of a Wi-Fi Aware session (the publisher); users cast it to AwareSessionBase. */
public interface ServerHandle {
}
