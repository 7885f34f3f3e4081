package app.bluetooth;

/** Source of received request packets. */
public interface RequestSource {
}
