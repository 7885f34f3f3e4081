package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import app.device2.RepositoryFunctions;
import app.flow.Publisher;
import app.flow.RetryPublisher;
import app.functional.Function2;
import app.functional.ObjectConsumer;
import app.reactive.ObservableSource;
import app.task.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sources.ErrorDetail;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The session attach retry, joined as AwareSessionBase.attachSession joins it: RetryPublisher with a
 * RetryFunction over the code-300 predicate, read back through a Publisher. Code 300 is retried
 * (after TimeoutConfig.RETRY_DELAY) at most twice; any other error ends it at once.
 * (Robolectric: the shared schedulers include the main Looper's.)
 */
@RunWith(RobolectricTestRunner.class)
public class RetryFunctionTest {

    private final AtomicInteger subscriptions = new AtomicInteger();

    private static Object await(ObservableSource retried) throws Exception {
        CompletableFuture<Object> result = new CompletableFuture<>();
        new Publisher(retried).then((ObjectConsumer) result::complete, (ObjectConsumer) e -> result.complete(e));
        return result.get(5, TimeUnit.SECONDS);
    }

    private static RetryPublisher retrying(ObservableSource source) {
        return new RetryPublisher(source, new RetryFunction(new RepositoryFunctions(20)), 1);
    }

    /** A source that fails with the given errors on its first subscriptions, then yields "attached". */
    private ObservableSource failingFirst(RuntimeException... errors) {
        Callable<Object> attempt = () -> {
            int n = subscriptions.getAndIncrement();
            if (n < errors.length) {
                throw errors[n];
            }
            return "attached";
        };
        return new ErrorDetail(3, attempt).toSubscribable();
    }

    @Test
    public void code300IsRetriedUntilTheSourceSucceeds() throws Exception {
        Object result = await(retrying(failingFirst(new ErrorWithCode("busy", 300))));

        assertEquals("attached", result);
        assertEquals(2, subscriptions.get());
    }

    @Test
    public void thirdCode300FailureEndsWithThatError() throws Exception {
        ErrorWithCode last = new ErrorWithCode("busy 3", 300);
        Object result = await(retrying(failingFirst(
                new ErrorWithCode("busy 1", 300), new ErrorWithCode("busy 2", 300), last)));

        assertSame(last, result);
        assertEquals(3, subscriptions.get());
    }

    @Test
    public void otherErrorIsNotRetried() throws Exception {
        ErrorWithCode refused = new ErrorWithCode("refused", 301);
        Object result = await(retrying(failingFirst(refused)));

        assertSame(refused, result);
        assertEquals(1, subscriptions.get());
    }

    /** A flowable that fails before it has a subscription must still leave the retry able to resubscribe. */
    @Test
    public void sourceFailingAtSubscribeIsStillRetried() throws Exception {
        Function2 mapper = value -> {
            if (subscriptions.getAndIncrement() == 0) {
                throw new ErrorWithCode("busy", 300);
            }
            return Task.just(value).toSubscribable();
        };

        assertEquals("attached", await(retrying(new e2.n_2("attached", mapper))));
        assertEquals(2, subscriptions.get());
    }
}
