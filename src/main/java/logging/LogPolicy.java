package logging;

/** How much the app logs: level 0 logs everything, higher levels drop debug output. */
public final class LogPolicy {
    public final int level;

    public LogPolicy(int level) {
        this.level = level;
    }
}
