/*
 * Runnable that hands a transfer, with its flag byte and payload bytes, to the connection
 * service's discovery use case, passing every stored field through unchanged.
 */
package app.discovery;

import android.os.Messenger;

import com.samsung.android.mdx.kit.discovery.impl.viewImpl.DeviceConnectionService;

public final class SendCommandTask implements Runnable {
    public final Messenger messenger;
    public final int num;
    public final int num2;
    public final RemoteServiceStub holder;
    public final String text;
    public final byte[] bytes;
    public final byte flag;

    /**
     * The constructor takes the flag before num2, and the call in run keeps that same order.
     */
    public SendCommandTask(RemoteServiceStub remoteServiceStub, String str, int i, byte b, int i2, byte[] bArr, Messenger messenger) {
        this.holder = remoteServiceStub;
        this.text = str;
        this.num = i;
        this.flag = b;
        this.num2 = i2;
        this.bytes = bArr;
        this.messenger = messenger;
    }

    @Override
    public final void run() {
        ((DeviceConnectionService) this.holder.target).discoveryUseCase.startTransfer(this.text, this.num, this.flag, this.num2, this.bytes, this.messenger);
    }
}
