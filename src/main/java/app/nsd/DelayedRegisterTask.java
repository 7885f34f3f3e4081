/*
 * Runnable that NsdServerRepository posts from delayedNsdRegister to re-run that method later with
 * the same service name, type, port and flags.
 */
package app.nsd;

public final class DelayedRegisterTask implements Runnable {
    public final NsdServerRepository repository;
    public final String serviceName;
    public final String serviceType;
    public final int port;
    public final int flags;
    public final int retryCount;

    public DelayedRegisterTask(NsdServerRepository nsdServerRepository, String str, String str2, int i, int i2, int i3) {
        this.repository = nsdServerRepository;
        this.serviceName = str;
        this.serviceType = str2;
        this.port = i;
        this.flags = i2;
        this.retryCount = i3;
    }

    @Override // java.lang.Runnable
    public final void run() {
        NsdServerRepository nsdServerRepository = this.repository;
        // Raising the count here bounds the chain: delayedNsdRegister stops at 4, so a chain
        // started at 0 posts at most four of these tasks.
        int i2 = this.retryCount + 1;
        nsdServerRepository.delayedNsdRegister(this.serviceName, this.serviceType, this.port, this.flags, i2);
    }
}
