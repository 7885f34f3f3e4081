package app.identity;

public class IdentityPacketContext {
}
