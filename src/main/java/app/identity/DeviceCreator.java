/*
 * A Function that returns a new BleScanResult for the address fixed at construction; the kind does
 * not change the result, and the input is cast to String.
 */
package app.identity;

import java.util.function.Function;

import scan.BleScanResult;

public final class DeviceCreator implements Function {
    public final int kind;
    public final String address;

    public DeviceCreator(String address, int kind) {
        this.kind = kind;
        this.address = address;
    }

    @Override
    public final Object apply(Object o) {
        int i = this.kind;
        String unused = (String) o;
        switch (i) {
            case 0:
                return new BleScanResult(address);
            default:
                return new BleScanResult(address);
        }
    }
}
