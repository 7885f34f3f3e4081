package app.session;

public class ServerHandle {
}
