package app.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.chain.Chain;
import app.core.SessionConfig;
import app.netutil.NetworkUtil;
import app.netutil.ServiceContainer;

import disposables.Disposable;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import observers.Observer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A connection asked for while another attempt runs waits for that attempt's result code.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialConnectionTest {
    @Before
    public void resetProcessState() {
        NetworkUtil.instance = null;
    }

    @Test
    public void aWaitingConnectionGetsTrueOnCodeZeroAndTheFailureOnAnyOtherCode() throws Exception {
        SocialServiceRepository repository = (SocialServiceRepository)
                ((ServiceContainer) NetworkUtil.getInstance(RuntimeEnvironment.getApplication())).getSignalSource();
        // Another attempt is running (the session it connects has not reported yet).
        repository.connecting.set(true);

        assertEquals(Boolean.TRUE, waitedResult(repository, 0));
        Object failure = waitedResult(repository, 7);
        assertTrue(failure instanceof IllegalStateException);
        assertEquals("Failure code=7", ((Throwable) failure).getMessage());
    }

    /** The connection step of getConnection, while the session reports code until it ends. */
    private static Object waitedResult(SocialServiceRepository repository, int code) throws Exception {
        Chain connection = repository.getConnection("BuddyApi", null);
        CompletableFuture<Object> result = new CompletableFuture<>();
        connection.source.subscribe(new Observer() {
            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onNext(Object value) {
                result.complete(value);
            }

            @Override
            public void onError(Throwable error) {
                result.complete(error);
            }

            @Override
            public void onComplete() {
            }
        });
        // The wait subscribes on the io pool: codes reported before that are not its result.
        SessionConfig results = (SessionConfig) repository.backoffPolicy.config;
        for (int i = 0; i < 100 && !result.isDone(); i++) {
            results.onResult(code);
            Thread.sleep(20);
        }
        return result.get(1, TimeUnit.SECONDS);
    }
}
