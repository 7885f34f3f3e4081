package session;

/** The owner a social service session reports its connection result to. */
public interface SessionOwner {
}
