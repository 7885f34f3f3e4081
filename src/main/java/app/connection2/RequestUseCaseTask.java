/*
 * Runs one of two actions on a DiscoveryRequestUseCaseImpl, chosen by mKind. Kind 0 clears its
 * caches on memory trim; any other kind terminates it.
 */
package app.connection2;

import app.connection.DiscoveryRequestUseCaseImpl;
import discovery.DiscoveryUseCase;
import app.util.AppLog;

public final class RequestUseCaseTask extends Object implements Runnable {
    public final DiscoveryUseCase mUseCase;
    public final int mKind;

    public RequestUseCaseTask(DiscoveryRequestUseCaseImpl useCase, int kind) {
        mKind = kind;

        mUseCase = useCase;
    }

    @Override
    public final void run() {
        DiscoveryRequestUseCaseImpl useCase = (DiscoveryRequestUseCaseImpl) mUseCase;
        switch (mKind) {
            case 0:
                AppLog.info("DiscoveryRequestUseCaseImpl", "onTrimMemory", "in");
                useCase.clearCaches();
                return;
            default:
                AppLog.info("DiscoveryRequestUseCaseImpl", "terminate", "hashCode: " + useCase.hashCode());
                // Discovery is stopped first, then the BLE scanner, continuity scanner and
                // scheduler are closed in that order.
                useCase.stopDiscovery();
                useCase.bleScanner.close();
                useCase.continuityScanner.close();
                useCase.scheduler.close();
                return;
        }
    }
}
