package app.social;

public class ContextFunction {
}
