/*
 * Runnable actions on a P2pHelperImpl's discovery state, chosen by mKind. Kind 0 clears the known
 * devices, kind 1 stops discovery fully and detaches the client, and any other kind handles a
 * discovery timeout by stopping.
 */
package app.connection2;

import app.connection.DiscoveryRequestUseCaseImpl;
import app.manager.DiscoveryManager;
import app.util.AppLog;
import wifi.p2p.P2pHelperImpl;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class DiscoveryViewModelTask extends Object implements Runnable {
    public final P2pHelperImpl mViewModel;
    public final int mKind;

    public DiscoveryViewModelTask(P2pHelperImpl viewModel, int kind) {
        mKind = kind;
        mViewModel = viewModel;
    }

    @Override
    public final void run() {
        switch (mKind) {
            case 0: {
                // Clears both the manager's device map and the scanner's discovered devices, so
                // neither keeps stale entries.
                AppLog.info("DiscoveryViewModel", "clearDeviceList", "");
                ConcurrentHashMap map = (ConcurrentHashMap) ((DiscoveryManager) mViewModel.discoveryManager).devices;
                if (!map.isEmpty()) {
                    map.clear();
                }
                ((DiscoveryRequestUseCaseImpl) mViewModel.peerHelper).bleScanner.clearDiscoveredDevice();
                return;
            }
            case 1: {
                ((DiscoveryRequestUseCaseImpl) mViewModel.peerHelper).stopDiscovery();
                ((List) mViewModel.lastGroup).clear();
                ConcurrentHashMap map = (ConcurrentHashMap) ((DiscoveryManager) mViewModel.discoveryManager).devices;
                if (!map.isEmpty()) {
                    map.clear();
                }
                // This is sent before the messenger is dropped below. After that point, dispatch
                // would log mMessenger == null and discard the message.
                mViewModel.sendDiscoveryMessage(1005);
                // drop the client messenger so no further messages are sent
                DiscoveryMessenger messenger = (DiscoveryMessenger) mViewModel.messenger;
                // Uses the same lock as dispatch, so a send in progress finishes before the
                // messenger is cleared.
                synchronized (messenger.mLock) {
                    messenger.mMessenger = null;
                }
                // Resets to the legacy key layout for the next client.
                messenger.mExtended_format = false;
                return;
            }
            default: {
                AppLog.error("DiscoveryViewModel", "startDiscovery", "DISCOVERY_TIMEOUT");
                mViewModel.stopDiscovery();
                return;
            }
        }
    }
}
