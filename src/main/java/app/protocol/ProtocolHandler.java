package app.protocol;

import app.error.ErrorCode;
import app.mde.device.SecurityContext;
import app.task.Task;

/**
 * One authentication protocol. The client starts it, verifies the peer's first response (three-way
 * methods only) and handles the final one; the server answers each request it receives.
 */
public interface ProtocolHandler {
    Task startAuthentication(AuthRequest request);

    Task verifyResponse(AuthRequest request, ResponseData response);

    Task handleResponse(AuthRequest request, ResponseData response);

    Task sendRequest(SecurityContext context, RequestData requestData);

    ResponseData buildErrorResponse(RequestData request, ErrorCode code);
}
