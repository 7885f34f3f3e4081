/*
 * Two HTTP request methods, each carrying its name as a label.
 */
package app.http;

public enum HttpMethod {
    GET("GET"),
    POST("POST");

    public final String label;

    HttpMethod(String label) {
        this.label = label;
    }
}
