/*
 * Predicate whose test is set by its type: type 0 matches a ConnectionSession whose command device
 * name equals the peer name of the AwareEndpoint held in tag. Any other type matches a
 * BluetoothDevice by passing the endpoint detail and the device address to the mapper of the
 * TcpEndpoint held in tag.
 */
package app.connection;

import android.bluetooth.BluetoothDevice;

import app.mde.device.AwareEndpoint;
import app.mde.device.ConnectionSession;
import app.mde.device.DeviceDetail;

import app.channel.TcpEndpoint;

import java.util.function.BiFunction;
import java.util.function.Predicate;

public final class DeviceMatchPredicate implements Predicate {
    /**
     * Holds an AwareEndpoint for type 0 and a TcpEndpoint for any other type; the wrong kind
     * throws ClassCastException in test.
     */
    public final Object tag;
    /**
     * Chooses the matching rule and never changes after construction.
     */
    public final int type;

    public DeviceMatchPredicate(int i, Object obj) {
        this.type = i;
        this.tag = obj;
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object obj) {
        switch (this.type) {
            case 0:
                return ((ConnectionSession) obj).command.deviceName.equals(((AwareEndpoint) this.tag).peer.peerName);
            default:
                BluetoothDevice bluetoothDevice = (BluetoothDevice) obj;
                String address = bluetoothDevice.getAddress();
                TcpEndpoint tcpEndpoint = (TcpEndpoint) this.tag;
                BiFunction addressMatcher = tcpEndpoint.mapper;
                // With no mapper or no detail no device matches, so the predicate returns false
                // rather than calling anything.
                if (addressMatcher != null) {
                    DeviceDetail peer = tcpEndpoint.detail;
                    if (peer != null) {
                        // The mapper's result is cast to Boolean and unboxed, so it must return a
                        // Boolean.
                        return (Boolean) addressMatcher.apply(peer, address);
                    }
                }
                return false;
        }
    }
}
