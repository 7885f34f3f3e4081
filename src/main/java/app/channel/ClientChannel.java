package app.channel;

/** A client channel. */
public interface ClientChannel {
}
