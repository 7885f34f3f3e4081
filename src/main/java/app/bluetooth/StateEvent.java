package app.bluetooth;

public enum StateEvent {
}
