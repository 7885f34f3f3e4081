package app.network;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.stream.Stream;

public final class NetworkUtils {
    private NetworkUtils() {
    }

    /** The addresses bound to the interface, in the order the system lists them. */
    public static Stream<InetAddress> getAddresses(NetworkInterface networkInterface) {
        return Collections.list(networkInterface.getInetAddresses()).stream();
    }
}
