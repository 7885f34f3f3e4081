/*
 * Robolectric tests that build the connection service, drive its binder with hand-written Parcels
 * and check what it reports back. The checks cover peer status, transport order, broadcast target,
 * listen statuses sent to a client Messenger, dump text, the observer job, the stop check, and the
 * identity and auth servers started by listening. Each transaction writes the interface token,
 * then the arguments in the order the service reads them. It then rewinds the data, transacts,
 * rewinds the reply and calls readException before reading results. Process-wide singletons are
 * cleared before every test so that each service builds its container and managers afresh. Tests
 * whose work finishes on other threads poll by idling the main looper and sleeping.
 */
package com.samsung.android.mdx.kit.discovery.impl.viewImpl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.bluetooth.BluetoothAdapter;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;

import app.command.DeviceCapabilities;
import app.connection.ConnectionResponseUseCase;
import app.connection.DiscoveryResponseUseCase;
import app.device.BleDevice;
import app.mde.device.Command;
import app.mde.device.ConnectionSession;
import app.mde.device.DeviceKind;
import app.mde.device.MessageKind;
import app.mde.device.PeerInfo;
import app.mde.device.SecurityContext;
import app.mde.device.ConnectionType;
import app.netutil.NetworkUtil;
import app.netutil.ServiceContainer;
import app.options.ConnectionOptions;
import app.receiver.AuthReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import core.CoreProvider;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import viewmodel.ConnectionViewModelProvider;

/**
 * A client starts and binds the connection service and asks it about a peer.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceConnectionServiceTest {
    /**
     * Written first in every request parcel so the service's binder can match the request to its
     * interface before it reads any argument.
     */
    private static final String DESCRIPTOR = "com.samsung.android.mdx.kit.discovery.impl.viewImpl.IDeviceConnectionService";

    /**
     * Runs before each test; the hang test also calls it at the top of each of its rounds, so
     * every round gets a new container too.
     */
    @Before
    public void resetProcessState() {
        // The container and the connection manager live for the process; each test gets new ones.
        NetworkUtil.instance = null;
        // With these left null, the next getInstance call or service creation builds new objects
        // instead of reusing ones wired to an earlier test's service.
        ConnectionViewModelProvider.instance = null;
        CoreProvider.repositories = null;
        CoreProvider.runState = null;
        // Cleared as well, so the scheduler the service uses, and whose pending jobs a test
        // counts, belongs to this test's service.
        ObserverJobService.jobScheduler = null;
    }

    @Test
    public void startedServiceRunsAndReportsAnUnknownPeerAsDisconnected() throws Exception {
        // create runs onCreate, then startCommand(0, 1) runs onStartCommand with flags 0 and start
        // id 1 on an intent whose REASON extra is 1.
        ServiceController<DeviceConnectionService> controller = Robolectric.buildService(DeviceConnectionService.class,
                new Intent().putExtra("REASON", 1)).create().startCommand(0, 1);
        DeviceConnectionService service = controller.get();
        // running is held behind a wider type, hence the cast; after the start command it reads
        // true.
        assertTrue(((AtomicBoolean) service.runState.running).get());

        // Any intent works here; the returned binder is what the transactions below are sent to.
        IBinder binder = service.onBind(new Intent());
        assertNotNull(binder);
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        // Code 6 reads a device id string and then an int; an id the service has never seen is the
        // case under test.
        data.writeString("no-such-device");
        data.writeInt(0);
        // Rewinding is needed because writing leaves the position at the end, and the service
        // would otherwise read nothing.
        data.setDataPosition(0);
        assertTrue(binder.transact(6, data, reply, 0));
        reply.setDataPosition(0);
        // readException throws if the service wrote an exception header, so a failure shows here
        // rather than as a wrong int.
        reply.readException();
        // 0 is the answer for a peer with no connection.
        assertEquals(0, reply.readInt());
        controller.destroy();
    }

    /**
     * Code 13 asks the connection manager for a peer's transport order (1 P2P, 2 Aware, 3 LAN):
     * the peer is looked up in its device store and judged by its link manager.
     */
    @Test
    public void connectionPriorityOfAKnownPeerFollowsItsTransportsAndPreference() throws Exception {
        // create alone is enough to build connectionManager; no start intent is sent.
        ServiceController<DeviceConnectionService> controller = Robolectric.buildService(DeviceConnectionService.class).create();
        DeviceConnectionService service = controller.get();
        assertNotNull(service.connectionManager);
        BleDevice peer = new BleDevice("peer-1");
        peer.connectionMethods.add(ConnectionType.P2P);
        peer.preferred = true;
        ((ConnectionOptions) ((ServiceContainer) NetworkUtil.getInstance(service)).getTimerProvider()).put(peer);
        // The peer was added to the device store before binding, so code 13 can look it up.
        IBinder binder = service.onBind(new Intent());

        // A P2P candidate without LAN that the user prefers: Aware before P2P.
        assertArrayEquals(new int[]{2, 1}, priorityOf(binder, "peer-1"));
        // Only the flag on the same object changes, and the answer follows, so the store is read
        // at query time and holds this object itself.
        peer.preferred = false;
        // Not preferred: P2P (1) comes before Aware (2).
        assertArrayEquals(new int[]{1, 2}, priorityOf(binder, "peer-1"));
        // A peer missing from the store gets the single-element array {0}.
        assertArrayEquals(new int[]{0}, priorityOf(binder, "unknown-peer"));
        controller.destroy();
    }

    /** Code 10 sets the receiver package that the connected broadcast is then addressed to. */
    @Test
    public void connectedBroadcastGoesToTheReceiverPackageSetThroughTheBinder() throws Exception {
        // Code 10 reads a key string and then its value; here the key names the receiver package.
        ServiceController<DeviceConnectionService> controller = Robolectric.buildService(DeviceConnectionService.class).create();
        DeviceConnectionService service = controller.get();
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        data.writeString("BROADCAST_RECEIVER_PACKAGE");
        data.writeString("com.example.receiver");
        data.setDataPosition(0);
        // The empty reply parcel is not read; only a handled transaction is checked.
        assertTrue(service.onBind(new Intent()).transact(10, data, Parcel.obtain(), 0));

        ConnectionSession session = new ConnectionSession(new Command(7, 1, "peer-1", new byte[0]),
                new PeerInfo("peer-1", "", ConnectionType.P2P, DeviceKind.UNKNOWN, MessageKind.UNKNOWN), new SecurityContext());
        // Calling the registry directly skips a real connection; the session only has to name
        // peer-1.
        service.connectionManager.deviceRegistry.sendConnectedIntent(session);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last recorded broadcast is the one the call just sent.
        Intent connected = sent.get(sent.size() - 1);
        assertEquals("com.samsung.android.mdx.kit.START_RECEIVING", connected.getAction());
        // The package set through code 10 becomes the broadcast's target package.
        assertEquals("com.example.receiver", connected.getPackage());
        assertEquals("peer-1", connected.getStringExtra("deviceId"));
        controller.destroy();
    }

    /** A client starts listening (message 7) and stops it (8); a second listen ends at its timeout. */
    @Test
    public void stoppedAndTimedOutListensAnswerStatusZero() throws Exception {
        ServiceController<DeviceConnectionService> controller = Robolectric.buildService(DeviceConnectionService.class).create();
        IBinder binder = controller.get().onBind(new Intent());
        List<Integer> statuses = new ArrayList<>();
        // The handler runs on the main looper, so statuses fill only when that looper is idled,
        // which send() does.
        Messenger client = new Messenger(new Handler(Looper.getMainLooper(), msg -> {
            // 1021 carries a listen status; messages with any other what are ignored.
            if (msg.what == 1021) {
                statuses.add(msg.getData().getInt("status"));
            }
            return true;
        }));
        // Message 7 starts a listen keyed by resp_hash 11 with a 30 s timeout and answers status
        // 1; message 8 with the same hash stops it and answers 0.
        send(binder, client, 7, 11, 30);
        send(binder, client, 8, 11, 0);
        assertEquals(List.of(1, 0), statuses);

        statuses.clear();
        // A 2 s timeout: the loop below waits up to 200 × 20 ms = 4 s for the timeout's status 0
        // to follow the start's 1.
        send(binder, client, 7, 12, 2);
        for (int i = 0; i < 200 && statuses.size() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of(1, 0), statuses);
        // A third listen, hash 13, is left open while the service is destroyed.
        send(binder, client, 7, 13, 30);
        controller.destroy();
    }

    @Test
    public void dumpPrintsTheRepositoriesTheServiceRunsOn() {
        ServiceController<DeviceConnectionService> controller = Robolectric.buildService(DeviceConnectionService.class).create();
        StringWriter out = new StringWriter();
        // dump is called with a null FileDescriptor; only the PrintWriter is written to.
        controller.get().dump(null, new PrintWriter(out), new String[0]);
        // The first check passes the whole output as its message, so a failure shows what was
        // printed.
        assertTrue(out.toString(), out.toString().contains("=== PackageMetaRepository ==="));
        assertTrue(out.toString().contains("=== PhoneVisibilityRepository ==="));
        // The trailing newline is part of the expected text for this header.
        assertTrue(out.toString().contains("=== CloudMdeRepository ===\n"));
        controller.destroy();
    }

    /** The user going to the background cancels the observer job before the service stops. */
    @Test
    public void userBackgroundCancelsTheObserverJob() {
        // Creating the service schedules exactly one job, counted below.
        Robolectric.buildService(DeviceConnectionService.class).create();
        JobScheduler scheduler = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        assertEquals(1, scheduler.getAllPendingJobs().size());
        // Idling the main looper delivers the broadcast to the receiver the service registered,
        // which cancels the job.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_USER_BACKGROUND));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scheduler.getAllPendingJobs().isEmpty());
    }

    /**
     * The receiver's worker handles a visibility broadcast while the service starts: neither waits
     * on the other. onCreate runs on a second thread so that this one can bound the wait.
     */
    @Test
    public void visibilityBroadcastDuringTheServiceStartDoesNotHang() throws Exception {
        // Twenty rounds give many chances for the worker and onCreate to overlap.
        for (int i = 0; i < 20; i++) {
            resetProcessState();
            // The container and its worker exist before the service, as when the process was
            // already running.
            ServiceContainer container = (ServiceContainer) NetworkUtil.getInstance(RuntimeEnvironment.getApplication());
            // get() without create(), so onCreate runs only on the thread below.
            DeviceConnectionService service = Robolectric.buildService(DeviceConnectionService.class).get();
            Thread start = new Thread(service::onCreate);
            // The broadcast is delivered by idling the main looper before onCreate starts, so the
            // worker is busy with it while the service starts.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.samsung.android.sharelive.DEVICE_VISIBILITY"));
            shadowOf(Looper.getMainLooper()).idle();
            start.start();
            // join is bounded by 10 s so a deadlock fails the test instead of hanging it.
            start.join(10000);
            CountDownLatch handled = new CountDownLatch(1);
            // The posted task counts down once the worker reaches it, which shows the worker is
            // not stuck behind the service start.
            container.pageStore.postDiscovery(handled::countDown);
            assertTrue(handled.await(10, TimeUnit.SECONDS));
            // onCreate must have returned within the join bound.
            assertFalse(start.isAlive());
        }
    }

    /**
     * The stop check (discovery not running) keeps the service while a listener's session is
     * registered, and stops it once only an outgoing request's session is left.
     */
    @Test
    public void stopCheckStopsTheServiceOnceNoListenerIsRegistered() {
        DeviceConnectionService service = Robolectric.buildService(DeviceConnectionService.class).create().get();
        ConnectionResponseUseCase sessions = service.connectionManager.deviceRegistry;
        ConnectionSession listener = session("listener", MessageKind.RESPONSE);
        // A RESPONSE session stands for a listener, a REQUEST session for an outgoing request.
        sessions.addConnection(listener);
        sessions.addConnection(session("requested", MessageKind.REQUEST));
        // With the listener registered, the check does not call stopSelf.
        service.stopTask.run();
        assertFalse(shadowOf(service).isStoppedBySelf());
        sessions.removeConnection(listener);
        // Only the request's session remains, so the check now stops the service.
        service.stopTask.run();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /**
     * Builds a session for the peer whose PeerInfo carries the given MessageKind, the field the
     * stop check uses to tell a listener from a request.
     */
    private static ConnectionSession session(String peer, MessageKind kind) {
        return new ConnectionSession(new Command(7, 1, peer, new byte[0]),
                new PeerInfo(peer, "", ConnectionType.UNKNOWN, DeviceKind.UNKNOWN, kind), new SecurityContext());
    }

    /**
     * Code 11 reads the device id, then the non-null marker 1 and the Message, then marker 1 and
     * the client Messenger the service answers.
     */
    private static void send(IBinder binder, Messenger client, int what, int hash, int timeoutSecs) throws Exception {
        Bundle bundle = new Bundle();
        // resp_hash names the listen, so a later stop (message 8) with the same hash ends it.
        bundle.putInt("resp_hash", hash);
        bundle.putInt("timeoutSecs", timeoutSecs);
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        data.writeString("peer-1");
        data.writeInt(1);
        Message.obtain(null, what, bundle).writeToParcel(data, 0);
        data.writeInt(1);
        client.writeToParcel(data, 0);
        data.setDataPosition(0);
        assertTrue(binder.transact(11, data, Parcel.obtain(), 0));
        // Idling delivers any status the service posted to the client before the caller checks
        // statuses.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reason 6 (my devices only) starts listening: this phone's identity, taken from its Bluetooth
     * address, reaches the device info that the identity and Aware responders build from, so the
     * response's status bits mark the hash (512) and its page data carries the hash.
     */
    @Test
    public void listeningHandsTheLocalIdentityToTheResponders() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter needs its address before the service starts, because the local identity is
        // derived from it.
        shadowOf(adapter).setAddress("00:1A:7D:DA:71:13");
        adapter.enable();
        ServiceController<DeviceConnectionService> controller = Robolectric.buildService(DeviceConnectionService.class,
                new Intent().putExtra("REASON", 6)).create().startCommand(0, 1);
        DeviceConnectionService service = controller.get();
        DeviceCapabilities info = (DeviceCapabilities) ((ServiceContainer) NetworkUtil.instance).packetContext().deviceInfo;
        // The profile becomes valid on another thread; this waits up to 250 × 20 ms = 5 s.
        for (int i = 0; i < 250 && !info.profile.isValid(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The identity and Aware responders share one profile object with the connection manager,
        // not a copy.
        assertSame(service.connectionManager.settings.localDevice, info.profile);
        assertEquals(512, info.statusBits(true) & 512);
        // The page data at index 0 is the first three bytes of the profile's idFirst.
        assertArrayEquals(Arrays.copyOf(info.profile.idFirst, 3), info.pageData(0));
        assertSame(info, service.connectionManager.settings.discoveryHelper.sessionId);
        controller.destroy();
    }

    /**
     * Once the service listens on a phone with Wi-Fi Aware, a requester that asks for Aware starts
     * every auth server: the extended-advertising server reads the received commands of the
     * service's command communicator, and the CoC server the Bluetooth adapter.
     */
    @Test
    public void authServersStartOnAPhoneWithWifiAware() throws Exception {
        // Declaring the Aware feature is what makes supportsNewApi true below.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_WIFI_AWARE, true);
        BluetoothAdapter.getDefaultAdapter().enable();
        ServiceController<DeviceConnectionService> controller = Robolectric.buildService(DeviceConnectionService.class,
                new Intent().putExtra("REASON", 6)).create().startCommand(0, 1);
        DiscoveryResponseUseCase useCase = controller.get().connectionManager.settings;
        // listenState reaches 2 once listening has started; this polls for it for up to about 5 s.
        for (int i = 0; i < 250 && useCase.listenState != 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(2, useCase.listenState);
        assertTrue(useCase.supportsNewApi);
        // Passing true asks for Aware; the call reports success.
        assertTrue(useCase.startServers(true));
        AuthReceiver servers = (AuthReceiver) useCase.serverRegistry;
        // Every type in ALL_TYPES must have a started server; the type in the message shows which
        // one failed.
        for (int type : DiscoveryResponseUseCase.ALL_TYPES) {
            assertTrue("type " + type, servers.getServer(type).isStarted());
        }
        controller.destroy();
    }

    /**
     * Sends code 13 with a device id and returns the int array the service writes back: transport
     * codes in order, or {0} for an unknown peer.
     */
    private static int[] priorityOf(IBinder binder, String deviceId) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        data.writeString(deviceId);
        data.setDataPosition(0);
        assertTrue(binder.transact(13, data, reply, 0));
        reply.setDataPosition(0);
        reply.readException();
        return reply.createIntArray();
    }
}
