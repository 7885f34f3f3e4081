package app.storage;

/** A request that a store keeps until it is answered or expires. */
public interface StoreRequest {
}
