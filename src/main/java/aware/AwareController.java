package aware;

import java.util.function.Consumer;

/** Something that reports to a consumer until it is cancelled. */
public interface AwareController {
    void setConsumer(Consumer consumer);

    void cancel();
}
