/*
 * Serves two roles. As a consumer it logs a Throwable under the owner's tag, labelled as the
 * initial-request failure for mode 0 and the confirm-request failure otherwise. As a function it
 * gates a ConnectionInfo on the local visibility setting, ignoring mode, and returns a Task in
 * every case.
 */
package app.auth2;

import app.ble.FunctionAdapter;
import app.chain.Chain;
import app.connection.TaskDispatcher;
import app.functional.Function2;
import app.functional.ObjectConsumer;
import app.mde.device.AuthMethod;
import app.mde.device.ConnectionInfo;
import app.mde.device.DeviceType;
import app.mde.device.SecurityContext;
import app.mde.device.VisibilityLevel;
import app.social.ContactHashRepository;
import app.social.SocialServiceRepository;
import app.task.Task;
import app.util.AppLog;
import app.util.StringUtil;

public final class RequestHandler implements ObjectConsumer, Function2 {
    public final int mode;
    public final ProtocolHandlerBase owner;

    public RequestHandler(ProtocolHandlerBase protocolHandlerBase, int i) {
        this.mode = i;
        this.owner = protocolHandlerBase;
    }

    @Override
    public void accept(Object obj) {
        switch (this.mode) {
            case 0:
                AppLog.errorWithCause(this.owner.tag, "getInitialRequest", (Throwable) obj);
                return;
            default:
                AppLog.errorWithCause(this.owner.tag, "getConfirmRequest", (Throwable) obj);
                return;
        }
    }

    @Override
    public Object apply(Object obj) {
        ConnectionInfo connectionInfo = (ConnectionInfo) obj;
        // Only SAK connections whose meta has bit 2048 are checked; every other ConnectionInfo
        // passes through unchanged as a completed task at the end.
        if (connectionInfo.authMethod == AuthMethod.SAK && (connectionInfo.meta & 2048) != 0) {
            DeviceType deviceType = connectionInfo.device;
            // only the device types with ordinals 3 and 4 go through the visibility check
            switch (deviceType.ordinal()) {
                case 3:
                case 4:
                    Task task;
                    byte[] hash = connectionInfo.visibility.hash;
                    // A missing visibility hash becomes an empty array, so both lookups and the
                    // RepositoryTask receive a non-null hash.
                    if (hash == null) {
                        hash = SecurityContext.EMPTY_BYTES;
                    }
                    ProtocolHandlerBase protocolHandlerBase = this.owner;
                    KeyManager authManager = protocolHandlerBase.handler;
                    String str = connectionInfo.command.deviceName;
                    // EVERYONE visibility skips any lookup and completes with TRUE. Otherwise
                    // ordinal 3 queries the buddy API with the hex hash and device name, and
                    // ordinal 4 resolves the hash through the contact hash repository, each result
                    // mapped through a FunctionAdapter.
                    if (authManager.featureCache.getVisibilityType() == VisibilityLevel.EVERYONE) {
                        task = Task.completed(Boolean.TRUE);
                    } else {
                        switch (deviceType.ordinal()) {
                            case 3: {
                                String hashHex = StringUtil.toHex(hash);
                                Task buddyApi = ((SocialServiceRepository) authManager.connectionPolicy).getBuddyApi();
                                Chain lookup = new Chain(buddyApi, new TaskDispatcher(12, hashHex, str), 0);
                                task = new Chain(lookup, new FunctionAdapter(19), 1);
                                break;
                            }
                            case 4:
                                task = new Chain(((ContactHashRepository) authManager.certificateStore).resolveHash(hash), new FunctionAdapter(18), 1);
                                break;
                            default:
                                task = Task.completed(Boolean.TRUE);
                                break;
                        }
                    }
                    // The visibility result feeds a RepositoryTask that also holds the hash,
                    // device type and original ConnectionInfo.
                    return new Chain(task, new RepositoryTask(protocolHandlerBase, hash, deviceType, connectionInfo, 1), 1);
                default:
                    break;
            }
        }
        return Task.completed(connectionInfo);
    }
}
