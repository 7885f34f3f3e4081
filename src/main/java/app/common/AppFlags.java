package app.common;

public class AppFlags {
}
