/*
 * A Runnable that stops or restarts the owner's subscription, depending on action. Action 0
 * releases the session for subscribeTag and disposes the owner's CompositeDisposable. Any other
 * value disposes the old container, creates a new one, attaches the session, and adds the observer
 * to the container so that a later stop cancels it.
 */
package app.wifi.aware;

import app.social.ContinuityCallback;
import disposables.CompositeDisposable;
import observers.ConsumerObserver;
import app.task.Task;

public final class AwareSubscribeTask implements Runnable {
    /**
     * 0 stops the subscription; every other value (re)starts it.
     */
    public final int action;
    public final AwareSubscriber owner;

    public AwareSubscribeTask(AwareSubscriber awareSubscriber, int action) {
        this.action = action;
        this.owner = awareSubscriber;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                AwareSubscriber subscriber = this.owner;
                subscriber.releaseSession(subscriber.subscribeTag);
                CompositeDisposable session = subscriber.subscribeSession;
                if (session != null) {
                    session.dispose();
                    subscriber.subscribeSession = null;
                }
                return;
            }
        }
        AwareSubscriber subscriber = this.owner;
        // The old container is disposed first so that two subscriptions never stay active
        // together.
        CompositeDisposable session = subscriber.subscribeSession;
        if (session != null) {
            session.dispose();
            subscriber.subscribeSession = null;
        }
        // The new container is stored on the owner before attaching, so that the next run of
        // either action can dispose it.
        CompositeDisposable newSession = subscriber.subscribeSession = new CompositeDisposable(0);
        Task attached = subscriber.attachSession(subscriber.subscribeTag);
        ConsumerObserver observer = new ConsumerObserver(1, new ContinuityCallback(28), new ContinuityCallback(26));
        attached.subscribe(observer);
        newSession.add(observer);
    }
}
