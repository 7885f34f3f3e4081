package analytics;

public class LogContext {
}
