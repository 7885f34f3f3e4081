/*
 * Binder stub for the discovery service: it registers itself under an interface descriptor, then
 * decodes each incoming transaction from the parcel and either answers at once or posts work to
 * the service's handler. Codes 1 and 2 hand a client messenger to dispatch tasks on that handler,
 * and codes 3 to 7 reply without doing work. Code 8 tracks a response hash in the service's view
 * model. When that hash falls to zero after a non-zero value, it broadcasts the previous value as
 * a command. Unknown codes fall through to the Binder default.
 */
package app.discovery;

import api.base.BaseContract;
import bluetooth.CommandKey;
import bluetooth.SourceHolder;
import app.command.ActionCommandCommunicator;
import app.command.ResourceHandle;
import app.connection.DispatchTask;
import app.identity.Advertiser;
import app.identity.PacketFactory;
import app.mde.device.MessageKind;
import app.nsd.DelayedRetryTask;
import app.state.ConnectionStateHolder;
import app.state.ConnectionState;
import app.util.AppLog;
import app.util.StringUtil;
import wifi.p2p.P2pHelperImpl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.RemoteException;

import com.samsung.android.mdx.kit.discovery.impl.viewImpl.DeviceDiscoveryService;

public final class DeviceDiscoveryStub extends Binder implements DeviceDiscoveryInterface {
    public final DeviceDiscoveryService service;

    public DeviceDiscoveryStub(DeviceDiscoveryService deviceDiscoveryService) {
        this.service = deviceDiscoveryService;
        // Attaching under the descriptor lets queryLocalInterface return this object to callers in
        // the same process.
        attachInterface(this, "com.samsung.android.mdx.kit.discovery.impl.viewImpl.IDeviceDiscoveryService");
    }

    /**
     * Returns null for a null binder and the local stub when the binder lives in this process;
     * otherwise it returns a proxy that forwards calls through the binder.
     */
    public static DeviceDiscoveryInterface asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface iInterfaceQueryLocalInterface = iBinder.queryLocalInterface("com.samsung.android.mdx.kit.discovery.impl.viewImpl.IDeviceDiscoveryService");
        if (iInterfaceQueryLocalInterface != null && (iInterfaceQueryLocalInterface instanceof DeviceDiscoveryInterface)) {
            return (DeviceDiscoveryInterface) iInterfaceQueryLocalInterface;
        }
        DeviceDiscoveryProxy deviceDiscoveryProxy = new DeviceDiscoveryProxy();
        deviceDiscoveryProxy.remote = iBinder;
        return deviceDiscoveryProxy;
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        // The descriptor check covers only the code range used for interface calls, so system
        // codes such as the descriptor query below are not rejected.
        if (i >= 1 && i <= 16777215) {
            parcel.enforceInterface("com.samsung.android.mdx.kit.discovery.impl.viewImpl.IDeviceDiscoveryService");
        }
        // This is the Binder interface-descriptor query, and the reply is just the descriptor
        // string.
        if (i == 1598968902) {
            parcel2.writeString("com.samsung.android.mdx.kit.discovery.impl.viewImpl.IDeviceDiscoveryService");
            return true;
        }
        switch (i) {
            case 1:
                int i3 = parcel.readInt();
                // A leading int says whether a Messenger follows; zero means the messenger is
                // null.
                Messenger messenger = parcel.readInt() != 0 ? (Messenger) Messenger.CREATOR.createFromParcel(parcel) : null;
                // This trailing int is read only to consume it.
                parcel.readInt();
                this.service.handler.post(new app.wifi.DispatchTask(this, messenger, i3, 3));
                // The reply is written before the posted task runs, so the caller never sees that
                // task's outcome.
                parcel2.writeNoException();
                return true;
            case 2:
                // Same pattern as code 1 but with no leading int: only the optional messenger is
                // read.
                this.service.handler.post(new DispatchTask(5, this, parcel.readInt() != 0 ? (Messenger) Messenger.CREATOR.createFromParcel(parcel) : null));
                parcel2.writeNoException();
                return true;
            case 3:
                // Codes 3 to 6 all answer zero without reading any arguments.
                parcel2.writeNoException();
                parcel2.writeInt(0);
                return true;
            case 4:
                parcel2.writeNoException();
                parcel2.writeInt(0);
                return true;
            case 5:
                parcel2.writeNoException();
                parcel2.writeInt(0);
                return true;
            case 6:
                parcel2.writeNoException();
                parcel2.writeInt(0);
                return true;
            case 7:
                parcel.readInt();
                parcel2.writeNoException();
                return true;
            case 8:
                Message message = parcel.readInt() != 0 ? (Message) Message.CREATOR.createFromParcel(parcel) : null;
                // Only a message whose what is 1 is acted on; anything else is answered with no
                // effect.
                if (message != null && message.what == 1) {
                    P2pHelperImpl p2pHelperImpl = this.service.viewModel;
                    if (p2pHelperImpl != null) {
                        // A missing resp_hash counts as 0, which is the value that can trigger the
                        // broadcast below.
                        int i4 = message.getData().getInt("resp_hash", 0);
                        ConnectionStateHolder connectionStateHolder = (ConnectionStateHolder) p2pHelperImpl.pendingRequest;
                        // State changes only after a group has been created; before that the hash
                        // is ignored entirely.
                        if (p2pHelperImpl.hasCreatedGroup) {
                            ConnectionState connectionState = (ConnectionState) connectionStateHolder;
                            int i5 = connectionState.lastValue;
                            // A broadcast fires only on the transition from a non-zero stored
                            // value to zero.
                            if (i4 == 0 && i5 != 0) {
                                ActionCommandCommunicator commandRegistry = (ActionCommandCommunicator) ((BaseContract) p2pHelperImpl.wrapper);
                                int iNextId = commandRegistry.nextRequestId();
                                SourceHolder sourceHolder = commandRegistry.commandRegistry;
                                char[] hexDigits = StringUtil.HEX_DIGITS;
                                // The previous value's low 24 bits go big-endian into three bytes,
                                // so 0x123456 becomes 0x12, 0x34, 0x56, and any higher bits are
                                // dropped.
                                byte[] bArr = {(byte) ((i5 >> 16) & 255), (byte) ((i5 >> 8) & 255), (byte) (i5 & 255)};
                                CommandKey commandPacket = ((PacketFactory) sourceHolder).buildPacket(iNextId, 61, bArr, null, true);
                                // A null packet skips both the log and the send, but the stored
                                // value is still updated below.
                                if (commandPacket != null) {
                                    AppLog.info("ActionCommandCommunicatorImpl", "sendBroadcastCommand", "cmdId=" + iNextId + ", cmdType=61, cmdData=" + i5);
                                    // The command is registered as a request under the fresh id
                                    // and type 61 before the advertiser starts, and the retry task
                                    // holds the same id.
                                    ResourceHandle resourceHandleAcquire = commandRegistry.registerCommand(MessageKind.REQUEST, iNextId, 61);
                                    DelayedRetryTask delayedRetryTask = new DelayedRetryTask(commandRegistry, iNextId, 1);
                                    Advertiser advertiser = (Advertiser) resourceHandleAcquire.advertiser;
                                    advertiser.start(commandPacket, 1, delayedRetryTask);
                                }
                            }
                            // The new hash is stored whether it is zero or not, so the next
                            // message compares against it.
                            connectionState.lastValue = i4;
                        }
                    }
                }
                parcel2.writeNoException();
                return true;
            default:
                return super.onTransact(i, parcel, parcel2, i2);
        }
    }
}
