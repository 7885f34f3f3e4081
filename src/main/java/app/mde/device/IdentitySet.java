package app.mde.device;

public class IdentitySet {
}
