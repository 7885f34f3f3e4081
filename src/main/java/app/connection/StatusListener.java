/*
 * Receives a request hash with its status and code, as reported when a request stops.
 */
package app.connection;

public interface StatusListener {
    void onStatus(int requestHash, int status, int code);
}
