package channel;

import app.protocol.RequestData;
import app.task.Task;

/**
 * The client side of an auth channel (TCP, GATT, BLE CoC, BLE extended advertising, Wi-Fi Aware):
 * it opens the channel, sends a request and completes with the peer's response, reads what the
 * peer sends, and reports its state to the listener.
 */
public interface ChannelClient {
    int getState();

    Task openChannel();

    /** A new task that reads what the peer sends. */
    Task createTask();

    Task sendRequest(RequestData request);

    void setListener(StateListener listener);

    default Task createConnectTask() {
        return createTask();
    }

    default Task createReceiveTask() {
        return createTask();
    }
}
