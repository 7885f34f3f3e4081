package app.advertise;

public class AdvertiseDataProvider {
}
