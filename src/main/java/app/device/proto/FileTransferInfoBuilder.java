/*
 * Builder that g creates for FileTransferInfo, passing the message to C_2.
 */
package app.device.proto;

public final class FileTransferInfoBuilder extends com.google.protobuf.C_2 {
    public FileTransferInfoBuilder(com.google.protobuf.F_2 message) {
        super(message);
    }
}
