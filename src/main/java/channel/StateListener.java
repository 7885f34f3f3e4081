package channel;

public interface StateListener {
}
