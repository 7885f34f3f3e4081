/*
 * A ServiceConnection that runs no work in its callbacks and posts tasks through
 * ExecutorUtil.executeOnMain instead. A connection posts a MessageCommandTask with code 1, and a
 * disconnection posts a DispatchTask with code 7.
 */
package continuity.core;

import app.concurrent.ExecutorUtil;
import app.connection.DispatchTask;
import app.core.AttachAction;
import app.discovery.MessageCommandTask;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import continuity.ContinuityAdapter;

public final class ServiceConnectionImpl
        implements ServiceConnection {

    public final ContinuityAdapter device;
    public final Context context;
    public final AttachAction host;

    public ServiceConnectionImpl(ContinuityAdapter device, Context context, AttachAction host) {
        this.device = device;
        this.context = context;
        this.host = host;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The task receives this connection, the context, the binder and the host.
        ExecutorUtil.executeOnMain(
                new MessageCommandTask(this, context, binder, host, 1));
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // The component name is not passed on; only code 7, this connection and the host are.
        ExecutorUtil.executeOnMain(new DispatchTask(7, this, host));
    }
}
