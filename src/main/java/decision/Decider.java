package decision;

/** The P2P connection helper as the connection managers hold it; close() releases it. */
public interface Decider {
    void close();
}
