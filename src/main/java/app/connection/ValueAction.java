package app.connection;

public class ValueAction {
}
