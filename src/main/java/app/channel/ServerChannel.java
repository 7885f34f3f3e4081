package app.channel;

public interface ServerChannel {
}
