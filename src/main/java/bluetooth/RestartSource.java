package bluetooth;

public enum RestartSource {
}
