package events;

/** Reports feature usage to analytics; the application publishes one on the repositories. */
public final class UsageReporter {
}
