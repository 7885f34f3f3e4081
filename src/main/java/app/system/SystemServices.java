package app.system;

// PLACEHOLDER H9
public class SystemServices {
}
