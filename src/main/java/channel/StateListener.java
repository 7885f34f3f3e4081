package channel;

/** Channel state changes. */
public interface StateListener {
    void onState(int state);
}
