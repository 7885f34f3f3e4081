package app.state;

public class ConnectionState {
}
