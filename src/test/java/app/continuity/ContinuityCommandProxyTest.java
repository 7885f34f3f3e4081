/*
 * Tests that ContinuityCommandProxy carries calls to a binder through Parcel. Remote is an
 * in-process ContinuityCommandStub whose onTransact reads the parcel the proxy writes, rebuilds
 * the Message and records it, then writes a reply. proxyTo wires that Remote straight into the
 * proxy, so each test can compare three things: what the proxy returns, the transaction code
 * Remote saw, and the unparcelled message. Remote derives each answer from the message it got, so
 * a correct return value also proves the reply was read back in the right order.
 */
package app.continuity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The proxy's transactions reach a binder across Parcel with their arguments intact.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ContinuityCommandProxyTest {

    /**
     * The remote side: records every message; answers transaction 1 with the message's what, 2
     * with arg1 and a bundle.
     */
    public static class Remote extends ContinuityCommandStub {
        /**
         * Every unparcelled message is kept, including null when the presence flag was 0; the
         * copy-on-write list tolerates reads from another thread.
         */
        public final List<Message> messages = new CopyOnWriteArrayList<>();
        Message received;
        /**
         * Holds the code of the most recent transaction only; each call overwrites it.
         */
        int code;

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public int sendMessage(Message msg) {
            return msg.what;
        }

        @Override
        public int sendMessageWithResult(Message msg, Bundle result) {
            result.putString("answer", "ok:" + msg.getData().getString("key"));
            return msg.arg1;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            // Parcel.enforceInterface throws SecurityException when the descriptor the proxy wrote
            // first does not match, so a proxy that skips or changes the header fails here.
            data.enforceInterface("com.samsung.android.mcf.continuity.interfaces.IContinuitySdkCommand");
            this.code = code;
            // A leading int flags whether a Message follows; 0 yields null instead of reading a
            // parcelable that was never written.
            received = data.readInt() != 0 ? Message.CREATOR.createFromParcel(data) : null;
            messages.add(received);
            // The no-exception header goes first because the caller reads the exception status
            // before any result.
            reply.writeNoException();
            // Code 1 is sendMessage; any other code, 2 included, takes the path that also writes a
            // result bundle.
            if (code == 1) {
                reply.writeInt(sendMessage(received));
            } else {
                Bundle result = new Bundle();
                reply.writeInt(sendMessageWithResult(received, result));
                // The bundle is preceded by a presence flag of 1, the same flag-then-parcelable
                // layout used for the incoming message.
                reply.writeInt(1);
                result.writeToParcel(reply, 0);
            }
            return true;
        }
    }

    private static ContinuityCommandProxy proxyTo(Remote remote) {
        ContinuityCommandProxy proxy = new ContinuityCommandProxy();
        proxy.remote = remote;
        return proxy;
    }

    @Test
    public void sendMessageCarriesTheMessageAndReturnsTheRemoteStatus() throws Exception {
        Remote remote = new Remote();
        // Message.obtain(null, 42, 7, 9) sets what 42, arg1 7 and arg2 9, so the return value 42
        // shows transaction 1 answered with what.
        Message message = Message.obtain(null, 42, 7, 9);
        assertEquals(42, proxyTo(remote).sendMessage(message));
        assertEquals(1, remote.code);
        assertEquals(7, remote.received.arg1);
        assertEquals(9, remote.received.arg2);
    }

    @Test
    public void sendMessageWithResultReadsTheReturnedBundle() throws Exception {
        Remote remote = new Remote();
        Message message = Message.obtain(null, 3, 5, 0);
        Bundle data = new Bundle();
        data.putString("key", "value");
        message.setData(data);
        Bundle result = new Bundle();
        // The return is 5, the message's arg1, and the result bundle is filled from the reply
        // parcel, not from the message.
        assertEquals(5, proxyTo(remote).sendMessageWithResult(message, result));
        assertEquals(2, remote.code);
        // A bundle rebuilt from a parcel needs a class loader before its values are read.
        result.setClassLoader(getClass().getClassLoader());
        assertEquals("ok:value", result.getString("answer"));
        // The caller's bundle holds only what Remote put in it; the "key" entry of the sent
        // message does not leak into it.
        assertNull(result.getString("key"));
    }
}
