package channel;

import app.protocol.RequestData;
import app.task.Task;

/**
 * The client side of an auth channel (TCP, GATT, BLE CoC, BLE extended advertising, Wi-Fi Aware):
 * it opens the channel, sends a request and completes with the peer's response, closes the channel,
 * and reports its state to the listener (4 = open).
 */
public interface ChannelClient {
    int getState();

    Task openChannel();

    /** A new task that disconnects and closes the channel. */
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
