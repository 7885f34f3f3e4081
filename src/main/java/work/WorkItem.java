package work;

/** A unit of work run by a dispatcher. */
public interface WorkItem {
    void attachCallback(disposables.Disposable disposable);

    void scheduleResult(Object result);

    void onError(Throwable error);
}
