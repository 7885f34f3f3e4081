package app.device2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.functional.ObjectConsumer;
import app.netutil.ServiceContainer;
import app.resource.ResourceReleaser;
import app.social.SocialServiceRepository;
import app.task.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import social.binder.SocialServiceClient;
import social.session.SocialServiceSession;

import java.util.HashSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * The account chains: the buddy-activated flag is mapped to a Boolean and cached, and a failed
 * cloud account fetch is retried in the background only after its backoff delay.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudAccountChainTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ServiceContainer container = new ServiceContainer(app);

    /** Waits for a task's one result: the value on success, the Throwable on error. */
    private static Object await(Task task) throws Exception {
        CompletableFuture<Object> result = new CompletableFuture<>();
        task.then((ObjectConsumer) result::complete, (ObjectConsumer) result::complete);
        return result.get(5, TimeUnit.SECONDS);
    }

    @Test
    public void buddyActivatedIsTheSocialServiceAnswerAndIsCached() throws Exception {
        BuddyCertificateRepository buddies = (BuddyCertificateRepository) container.getHttpClient();
        SocialServiceRepository social = (SocialServiceRepository) buddies.accountRepo;
        // A social client whose session has no service agent: the service counts as not activated.
        social.socialApi = new SocialServiceClient(new SocialServiceSession(app, new HashSet<>(), null), "SocialApi");

        assertEquals(Boolean.FALSE, await(buddies.getBuddyActivated()));
        // Without the client only the cached answer can come back.
        social.socialApi = null;
        assertEquals(Boolean.FALSE, await(buddies.getBuddyActivated()));
    }

    @Test
    public void buddyCertificateLookupStopsAtTheFeatureCheck() throws Exception {
        BuddyCertificateRepository buddies = (BuddyCertificateRepository) container.getHttpClient();
        // The app's version code is below the social features' minimum, so the feature is unsupported.
        Object result = await(buddies.getBuddyCertificate("account", "device"));
        assertEquals("buddy feature is not supported.", ((Throwable) result).getMessage());
    }

    @Test
    public void failedAccountFetchIsRetriedAfterItsBackoffNotAtOnce() throws Exception {
        CloudMdeRepository cloud = container.getResolver();
        cloud.signedIn = true;
        ShadowLog.clear();

        Object first = await(cloud.getAccountId());
        assertTrue(String.valueOf(first), first instanceof IllegalStateException);
        try {
            // The background retry starts after one second; its failure waits two more.
            long end = System.currentTimeMillis() + 5000;
            while (fetches() < 2 && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            assertEquals(2, fetches());
            Thread.sleep(1000);
            assertEquals(2, fetches());
        } finally {
            ResourceReleaser.dispose(cloud.pendingObserver);
        }
    }

    private static long fetches() {
        return ShadowLog.getLogs().stream()
                .filter(log -> log.msg.contains("(CloudMdeRepository) getAccountInfo()") && log.msg.endsWith(" calling"))
                .count();
    }
}
