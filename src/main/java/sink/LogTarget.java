package sink;

public class LogTarget {
}
