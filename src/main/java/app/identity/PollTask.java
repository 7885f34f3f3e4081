/*
 * Runnable for BleDiscoveryRepository in which type 0 posts a type-1 copy onto the owner's
 * scheduler and any other type switches advertising to low power, so type 0 moves that switch onto
 * the scheduler.
 */
package app.identity;

public final class PollTask implements Runnable {
    public final int type;
    public final BleDiscoveryRepository owner;

    public PollTask(BleDiscoveryRepository ibleAdvertisingRepository, int i) {
        type = i;
        owner = ibleAdvertisingRepository;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                PollTask startPeriodicDiscovery = new PollTask(owner, 1);

                owner.schedulers.scheduler().scheduleDirect(startPeriodicDiscovery);
                break;
            default:
                owner.updateToLowPowerAdvertise();
        }
    }
}
