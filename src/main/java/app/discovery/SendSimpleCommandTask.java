/*
 * Runnable that starts a transfer without a payload through the connection service's discovery use
 * case.
 */
package app.discovery;

import android.os.Messenger;

import com.samsung.android.mdx.kit.discovery.impl.viewImpl.DeviceConnectionService;

public final class SendSimpleCommandTask implements Runnable {
    public final Messenger messenger;
    public final int num;
    public final int num2;
    public final RemoteServiceStub holder;
    public final String text;

    public SendSimpleCommandTask(RemoteServiceStub remoteServiceStub, String str, int i, int i2, Messenger messenger) {
        this.holder = remoteServiceStub;
        this.text = str;
        this.num = i;
        this.num2 = i2;
        this.messenger = messenger;
    }

    /**
     * num2 fills the third argument slot, followed by 0 and a null payload, with the messenger
     * last.
     */
    @Override
    public final void run() {
        ((DeviceConnectionService) this.holder.target).discoveryUseCase.startTransfer(this.text, this.num, this.num2, 0, null, this.messenger);
    }
}
