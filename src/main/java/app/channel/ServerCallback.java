package app.channel;

public class ServerCallback {
}
