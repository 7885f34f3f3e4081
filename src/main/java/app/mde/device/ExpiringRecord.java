package app.mde.device;

public class ExpiringRecord {
}
