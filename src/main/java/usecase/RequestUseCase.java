package usecase;

import java.util.concurrent.ConcurrentHashMap;

import app.util.AppLog;

/** Tracks outgoing connection requests by peer id until stopped. */
public final class RequestUseCase {
    public final Object[] dependencies;
    public final ConcurrentHashMap<String, Object> requests = new ConcurrentHashMap<>();
    public volatile boolean stopped;

    public RequestUseCase(Object... dependencies) {
        this.dependencies = dependencies;
    }

    public void stop() {
        stopped = true;
        AppLog.info("RequestUseCase", "stop", "pending=" + requests.size());
        requests.clear();
    }
}
