package terms;

import app.executor.DelayedTask;
import app.sender.LogSender;

import java.util.HashMap;

/** Sends one stored terms agreement (key and time) to the log sender, then reports the result. */
public final class AgreementLog implements DelayedTask {
    /** Where agreement events go. */
    public static final LogSender SENDER = new LogSender();
    public final String key;
    public final long timestamp;
    public final AgreementCallback callback;

    public AgreementLog(String key, long timestamp, AgreementCallback callback) {
        this.key = key;
        this.timestamp = timestamp;
        this.callback = callback;
    }

    @Override
    public void run() {
        HashMap<String, Object> values = new HashMap<>();
        values.put("t", "agreement");
        values.put("key", this.key);
        values.put("ts", this.timestamp);
        SENDER.send(values);
        this.callback.onResult(Boolean.TRUE);
    }

    @Override
    public int getDelay() {
        return 0;
    }
}
