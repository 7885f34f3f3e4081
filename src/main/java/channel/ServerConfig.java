package channel;

public class ServerConfig {
}
