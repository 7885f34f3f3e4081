package app.state;

public interface ConnectionStateHolder {
}
