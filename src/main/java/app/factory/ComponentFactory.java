package app.factory;

public interface ComponentFactory {
}
