package app.identity;

public class AdvertiseResultCallback {
}
