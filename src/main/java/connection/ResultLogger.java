package connection;

public class ResultLogger {
}
