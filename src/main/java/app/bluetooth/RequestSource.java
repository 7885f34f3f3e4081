package app.bluetooth;

public class RequestSource {
}
