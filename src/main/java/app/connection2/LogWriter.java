package app.connection2;

public class LogWriter {
}
