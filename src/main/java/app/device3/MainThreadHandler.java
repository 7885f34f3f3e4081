package app.device3;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handler on the main looper. A message whose obj is a Runnable runs it, so timers can be posted
 * as messages with a what code and removed by that code.
 */
public final class MainThreadHandler extends Handler {
    public MainThreadHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.obj instanceof Runnable) {
            ((Runnable) msg.obj).run();
        }
    }
}
