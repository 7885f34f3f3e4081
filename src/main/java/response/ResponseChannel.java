package response;

/** The channel the discovery response side answers peers on. */
public interface ResponseChannel {
    void enable(ResponseMode mode);

    void disable(ResponseMode mode);
}
