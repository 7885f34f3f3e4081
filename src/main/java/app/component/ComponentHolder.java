package app.component;

public interface ComponentHolder {
}
