/*
 * Applies connection and setting changes to a PhoneVisibilityRepository. Some branches record a
 * new privacy value under the repository's lock. Others stop all pre-enable requests, with a
 * reason string naming the event, such as a p2p connection or an enabled hotspot.
 */
package app.continuity.discovery;

import app.functional.ObjectConsumer;
import app.functional.ObjectFunction;

import app.mde.device.P2pInfo;
import app.mde.device.PeerInfo;

public final class ConnectionStateHandler implements ObjectConsumer, ObjectFunction {
    public final int kind;
    public final PhoneVisibilityRepository repository;

    public ConnectionStateHandler(PhoneVisibilityRepository phoneVisibilityRepository, int i) {
        this.kind = i;
        this.repository = phoneVisibilityRepository;
    }

    @Override
    public final Object apply(Object obj) {
        // apply has only a default branch, so every kind runs it. True is stored and stops
        // pre-enables; false leaves privacy untouched. The input is returned either way, so it can
        // stay in a mapping chain.
        switch (this.kind) {
            default:
                final PhoneVisibilityRepository phoneVisibilityRepository = this.repository;
                final Boolean bool = (Boolean) obj;
                if (bool.booleanValue()) {
                    // The write happens under the lock, but stopAllPreEnable runs after the lock
                    // is released.
                    synchronized (phoneVisibilityRepository.lock) {
                        phoneVisibilityRepository.privacy = bool;
                    }
                    phoneVisibilityRepository.stopAllPreEnable("mosey available");
                }
                return bool;
        }
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                final PhoneVisibilityRepository phoneVisibilityRepository = this.repository;
                // The peer info is not read; any call stops pre-enables.
                final PeerInfo peerInfo = (PeerInfo) obj;
                phoneVisibilityRepository.stopAllPreEnable("non aware connection is starting");
                break;
            case 2:
                final PhoneVisibilityRepository phoneVisibilityRepository3 = this.repository;
                final Boolean bool2 = (Boolean) obj;
                synchronized (phoneVisibilityRepository3.lock) {
                    phoneVisibilityRepository3.privacy = bool2;
                }
                break;
            case 3:
                final PhoneVisibilityRepository phoneVisibilityRepository4 = this.repository;
                final P2pInfo p2pInfo = (P2pInfo) obj;
                phoneVisibilityRepository4.stopAllPreEnable("p2p connected");
                break;
            // The default covers kind 1 and every unlisted kind. The Boolean value is ignored, so
            // false also stops pre-enables.
            default:
                final PhoneVisibilityRepository phoneVisibilityRepository2 = this.repository;
                final Boolean bool = (Boolean) obj;
                phoneVisibilityRepository2.stopAllPreEnable("hotspot enabled");
                break;
        }
    }
}
