package app.mde.device;

public class IdentityEntry {
}
