package app.ble;

public class ChunkBucketFactory {
}
