package token;

/** The discovery session token a responder keeps for the lifetime of its session. */
public interface SessionToken {
}
