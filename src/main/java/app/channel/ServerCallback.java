package app.channel;

/** The listener an auth server channel hands accepted requests to (androidx.appcompat.widget.w0_2). */
public interface ServerCallback {
}
