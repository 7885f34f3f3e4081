package session;

/** Why the social service session cannot be used; code is reported to the session. */
public enum SessionProblem {
    NO_PROBLEM(0),
    CAUSE_AGENT_NOT_AVAILABLE(1),
    CAUSE_AGENT_UPDATE_REQUIRED(2);

    public final int code;

    SessionProblem(int code) {
        this.code = code;
    }
}
