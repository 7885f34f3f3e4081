package app.aware;

public interface AttachListener {
}
