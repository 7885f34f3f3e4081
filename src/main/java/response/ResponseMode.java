package response;

/** Which incoming messages the discovery response side answers. */
public enum ResponseMode {
    NONE, COMMAND_ONLY, REQUEST_ONLY
}
