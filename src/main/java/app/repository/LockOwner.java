package app.repository;

/** Owns the monitor that serialises the users of one shared resource (the SAK key alias). */
public interface LockOwner {
}
