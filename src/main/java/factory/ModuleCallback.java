package factory;

import java.util.function.Consumer;

import module.ResponseModule;

/** Kind 5: a peer that the BLE connector reached is added to the module's peer store. */
public final class ModuleCallback implements Consumer {
    public final int kind;
    public final Object module;

    public ModuleCallback(int kind, Object module) {
        this.kind = kind;
        this.module = module;
    }

    @Override
    public void accept(Object peer) {
        ((ResponseModule) module).peerStore.add(peer);
    }
}
