package app.bluetooth;

/** What the identity responder builds its packets from (see app.identity.IdentityPacketContext). */
public abstract class PacketContext {
}
