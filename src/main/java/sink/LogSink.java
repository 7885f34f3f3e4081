package sink;

public class LogSink {
}
