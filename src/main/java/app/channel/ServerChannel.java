package app.channel;

/** A server channel. */
public interface ServerChannel {
}
