package app.mde.device;

public class IdentityPacket {
}
