package app.device.proto;

public class Envelope {
}
