package app.identity;

public class AdvertiseSession {
}
