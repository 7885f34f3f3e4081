package bluetooth;

/** The builder of outbound BLE command packets (PacketFactory), as the component factory hands it out. */
public interface SourceHolder {
}
