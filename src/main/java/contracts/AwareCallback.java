package contracts;

/** A Wi-Fi Aware subscriber callback. */
public interface AwareCallback {
}
