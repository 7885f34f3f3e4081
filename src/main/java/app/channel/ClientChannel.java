package app.channel;

public interface ClientChannel {
}
