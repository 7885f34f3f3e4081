package app.base;

import java.util.function.Consumer;

import app.nsd.NsdServerContract;
import app.reactive.Observable;
import app.state.BooleanStateHolder;
import app.util.AppLog;
import awarescanner.AwareScanner;

/**
 * What the discovery uses where the platform has no NSD support: kind 9 stands in for the NSD
 * scanner, kind 10 for the NSD server. Nothing is found or advertised, so the registration state
 * never changes.
 */
public final class BasicAwareScanner implements AwareScanner, NsdServerContract {
    public final int kind;
    public final BooleanStateHolder state = new BooleanStateHolder();

    public BasicAwareScanner(int kind) {
        this.kind = kind;
    }

    @Override
    public void startDiscovery(Consumer consumer) {
        AppLog.info("BasicAwareScanner", "startDiscovery", "NSD not supported, kind=" + kind);
    }

    @Override
    public void stopDiscovery() {
        AppLog.info("BasicAwareScanner", "stopDiscovery", "NSD not supported, kind=" + kind);
    }

    @Override
    public void close() {
        state.complete();
    }

    @Override
    public boolean isNsdRegistered() {
        return false;
    }

    @Override
    public void registerNsdServer(int port, int flags, String name, String deviceId) {
        AppLog.info("BasicAwareScanner", "registerNsdServer", "NSD not supported, port=" + port);
    }

    @Override
    public void refreshRegistration() {
        AppLog.info("BasicAwareScanner", "refreshRegistration", "NSD not supported");
    }

    @Override
    public void unregisterNsdServer() {
        AppLog.info("BasicAwareScanner", "unregisterNsdServer", "NSD not supported");
    }

    @Override
    public Observable createFlow() {
        return state;
    }
}
