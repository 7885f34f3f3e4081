/*
 * Adapts a ServerMessage to RequestData and sorts it into a request type from 1 to 4 by its
 * identify content, metadata bits and property 200.
 */
package app.auth2;

import app.device.proto.DeviceInfo3;
import app.device.proto.ServerMessage;

import app.protocol.RequestData;

public final class RequestDataWrapper implements RequestData {

    public final ServerMessage request;

    public RequestDataWrapper(ServerMessage request) {
        this.request = request;
    }

    @Override
    public final byte[] getBytes() {
        return this.request.c();
    }

    @Override
    public final int getRequestId() {
        return this.request.getRequestId();
    }

    @Override
    public final int getRequestType() {
        // The checks run in order: a shared-key identify gives 1 and a buddy identify gives 2.
        // Metadata bit 0x0400 gives 3, and, only when bit 0x0100 is clear, property 200 equal to 3
        // also gives 3. Everything else is 4, so metadata 0x0500 returns 3 from the bit check
        // before property 200 is read.
        ServerMessage request = this.request;
        if (request.hasWhatIdentify()) {
            DeviceInfo3 info = request.getWhatIdentify();
            if (info.hasSharedKeyDevice()) {
                return 1;
            }
            if (info.hasBuddyDevice()) {
                return 2;
            }
        }
        int metaData = request.getMetaData();
        if ((metaData & 0x0400) != 0) {
            return 3;
        }
        if ((metaData & 0x0100) == 0) {
            Integer retrieved = (Integer) request.getPropertyMap().get(200);
            if (retrieved != null) {
                int authMethod = retrieved;
                if (authMethod == 3) {
                    return 3;
                }
            }
        }
        return 4;
    }

    @Override
    public final boolean isIdentifyRequest() {
        return this.request.hasWhatIdentify();
    }
}
