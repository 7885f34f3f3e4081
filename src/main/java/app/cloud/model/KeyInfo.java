package app.cloud.model;

/** The key of a cloud device record: its id and the key bytes. */
public class KeyInfo {
    public String keyId;
    public byte[] keyData;
}
