package app.cloud.remote;

import app.cloud.model.CloudDeviceEntry;

/** A device of the account's own cloud device list (the family list uses CloudDeviceEntry). */
public class CloudDevice extends CloudDeviceEntry {
}
