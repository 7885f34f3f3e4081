package app.mde.device;

// PLACEHOLDER H9
public class LinkConfig {
}
