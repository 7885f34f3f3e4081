package app.core;

public class BaseKeysetHolder {
}
