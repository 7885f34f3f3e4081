package session;

public enum SessionProblem {
}
