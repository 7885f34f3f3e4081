package app.channel;

/** Receives the state changes of a client channel (connecting, connected, closed...). */
public interface PacketBuffer {
    void onState(int state);
}
