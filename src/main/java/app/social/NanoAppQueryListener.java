package app.social;

// PLACEHOLDER H9
public interface NanoAppQueryListener {
}
