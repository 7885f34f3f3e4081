package app.tlv;

public class TlvEncoder {
}
