package app.bluetooth;

public class ListenerStats {
}
