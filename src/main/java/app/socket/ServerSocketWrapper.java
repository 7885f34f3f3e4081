package app.socket;

public class ServerSocketWrapper {
}
