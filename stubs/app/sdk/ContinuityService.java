// Stand-in for the continuity SDK's service interface (the continuity service app is not rebuilt).
package app.sdk;

/** A service of the continuity app that a client has bound. */
public interface ContinuityService {
}
