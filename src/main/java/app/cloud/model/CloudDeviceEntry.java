package app.cloud.model;

/** One device record of a cloud device list; alias, when set, is shown instead of name. */
public class CloudDeviceEntry {
    public String deviceId;
    public KeyInfo keyInfo;
    public String alias;
    public String name;
    public String modelName;
}
