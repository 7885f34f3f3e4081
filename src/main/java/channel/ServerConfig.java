package channel;

/** The request listener of the extended-advertising server channel (androidx.appcompat.widget.w0_2). */
public interface ServerConfig {
}
