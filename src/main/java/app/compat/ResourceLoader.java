package app.compat;

// PLACEHOLDER H9
public class ResourceLoader {
}
