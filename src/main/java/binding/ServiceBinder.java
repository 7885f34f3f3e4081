package binding;

/** A connection bound to a remote service; getService returns its interface, or null. */
public interface ServiceBinder {
    Object getService();
}
