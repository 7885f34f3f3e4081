package contracts;

public interface AwareCallback {
}
