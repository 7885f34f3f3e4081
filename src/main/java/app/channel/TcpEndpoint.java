package app.channel;

public class TcpEndpoint {
}
