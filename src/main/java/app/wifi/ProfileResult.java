package app.wifi;

public class ProfileResult {
}
