/*
 * Callbacks over one P2pHelperImpl's discovery state, and mKind chooses what accept does: send a
 * fixed message code, send one and stop discovery, or push a changed device list to the client.
 * The test method applies add, remove and clear events to the DiscoveryManager's device map, which
 * is keyed by device name. The apply method returns a snapshot of that map's values. Device lists
 * and removals reach the client through the shared DiscoveryMessenger.
 */
package app.connection2;

import app.device.BleDevice;
import app.listener.ConnectionListener;
import app.functional.ErrorHandler;
import app.functional.Function2;
import app.functional.ObjectConsumer;
import app.device4.PrivacyMask;
import app.manager.DiscoveryManager;
import app.observer.DeviceObserver;
import app.util.AppLog;
import wifi.p2p.P2pHelperImpl;

import android.os.Bundle;
import android.os.Message;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public final class DiscoveryCallbacks extends Object implements ObjectConsumer, ErrorHandler, Function2 {
    public final P2pHelperImpl mViewModel;
    public final int mKind;

    public DiscoveryCallbacks(P2pHelperImpl viewModel, int kind) {
        mKind = kind;
        mViewModel = viewModel;
    }

    @Override
    public void accept(Object object) {
        switch (mKind) {
            case 0:
                mViewModel.sendDiscoveryMessage(1004);
                return;
            case 1:
                mViewModel.sendDiscoveryMessage(1006);
                mViewModel.stopDiscovery();
                return;
            default: {
                List list = (List) object;
                // skip the update when the list looks unchanged
                if (((List) mViewModel.lastGroup).size() == list.size()
                        && ((List) mViewModel.lastGroup).hashCode() == list.hashCode()) {
                    AppLog.info("DiscoveryViewModel", "notifyDiscoveredDeviceList", "nothing to update");
                } else {
                    AppLog.info("DiscoveryViewModel", "notifyDiscoveredDeviceList", "UPDATE size=" + list.size());
                    // An empty list still sends a message, with BleDevice.EMPTY as the single
                    // device, so the client also hears when the list becomes empty.
                    BleDevice device = list.isEmpty() ? BleDevice.EMPTY : (BleDevice) list.get(0);
                    ((DiscoveryMessenger) mViewModel.messenger).sendMessage(device, list);
                    // Stores the list object itself as the baseline for the next comparison.
                    mViewModel.lastGroup = list;
                }
                return;
            }
        }
    }

    @Override
    public Object apply(Object object) {
        // The input is ignored. The result is a new list, so later map changes do not alter it.
        return (List) ((ConcurrentHashMap) ((DiscoveryManager) mViewModel.discoveryManager).devices).values().stream()
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    @Override
    public boolean test(Object object) {
        ConnectionListener event = (ConnectionListener) object;
        DiscoveryManager manager = (DiscoveryManager) mViewModel.discoveryManager;
        BleDevice device = (BleDevice) event.payload;
        // 1: added, 2: removed, 3: removed and reported to the client, 4: all cleared
        switch (event.kind) {
            case 1:
                ((ConcurrentHashMap) manager.devices).put(device.name, device);
                ((DeviceObserver) manager.observer).onDeviceFound(device);
                return true;
            case 2:
                ((ConcurrentHashMap) manager.devices).remove(device.name);
                return true;
            case 3: {
                ((ConcurrentHashMap) manager.devices).remove(device.name);
                AppLog.debug("DiscoveryViewModel", "notifyDeletedDevice", PrivacyMask.maskText(device.name));
                DiscoveryMessenger messenger = (DiscoveryMessenger) mViewModel.messenger;
                Message message = Message.obtain();
                message.what = 1008;
                Bundle data = message.getData();
                data.putParcelable("MdxDeviceParcelable", DiscoveryMessenger.toParcelable(device));
                messenger.putDeviceExtras(data, device);
                AppLog.info("DiscoveryMessenger", "sendMessage", "message:1008, " + device);
                messenger.dispatch(message);
                return true;
            }
            case 4: {
                ConcurrentHashMap map = (ConcurrentHashMap) manager.devices;
                if (!map.isEmpty()) {
                    map.clear();
                }
                return true;
            }
            default:
                // Any other event kind is reported as not handled.
                return false;
        }
    }
}
