/*
 * Adapts a CommandResponse to ResponseData; ProtocolHandlerBase unwraps it again by a type check.
 */
package app.auth2;

import app.device.proto.CommandResponse;

import app.protocol.ResponseData;

public final class ResponseDataWrapper implements ResponseData {

    public final CommandResponse response;

    public ResponseDataWrapper(CommandResponse response) {
        this.response = response;
    }

    @Override
    public final byte[] getBytes() {
        return response.c();
    }

    /**
     * The metadata reported here is the response's request id.
     */
    @Override
    public final int getMetaData() {
        return response.getRequestId();
    }
}
