package app.aware;

/**
 * The Wi-Fi Aware session as the connection side holds it (an AwareSessionBase: a publisher or
 * subscriber); users cast it to the session they need.
 */
public interface ClientHandle {
}
