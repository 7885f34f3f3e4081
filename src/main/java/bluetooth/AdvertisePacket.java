package bluetooth;

public class AdvertisePacket {
}
