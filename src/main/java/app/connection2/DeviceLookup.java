/*
 * Maps an input to a lookup result, and mKind picks the mapping. Kind 0 turns a device id into the
 * P2P wrapper's IP address; any other kind hands a StatusInfo to the Connectivity for resolving.
 */
package app.connection2;

import app.mde.device.StatusInfo;
import app.connectivity.Connectivity;
import wifi.p2p.P2pHelperImpl;
import wifi.p2p.P2pInterface;

import java.util.function.Function;

public final class DeviceLookup extends Object implements Function {
    public final Connectivity lookup;
    public final int mKind;

    public DeviceLookup(Connectivity lookup, int kind) {
        mKind = kind;
        this.lookup = lookup;
    }

    @Override
    public final Object apply(Object object) {
        switch (mKind) {
            case 0: {
                String deviceId = (String) object;
                P2pHelperImpl viewModel = (P2pHelperImpl) lookup.p2pHelper;
                // Returns null when the wrapper is not connected with this id.
                return ((P2pInterface) viewModel.wrapper).isConnectedWith(deviceId)
                        ? ((P2pInterface) viewModel.wrapper).getIpAddress() : null;
            }
            default:
                return lookup.resolve((StatusInfo) object);
        }
    }
}
