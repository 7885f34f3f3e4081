package app.state;

import java.util.List;

import app.mde.device.ConnectionRequest;
import app.mde.device.ConnectionSession;

/**
 * Sink of connection analytics events: AnalyticsLogger on debug builds, a DefaultCallbacks that
 * drops them otherwise.
 */
public interface Consumer2 {
    void logConnectionResult(ConnectionSession session, int errorCode);

    void logConnectionError(ConnectionRequest request, int errorCode);

    void logCertificate(ConnectionRequest request, String certInfo, int errorCode);

    void logSummary(List list);
}
