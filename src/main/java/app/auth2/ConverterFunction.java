/*
 * Adapts two operations of a PbProtocolConverter to a Function, chosen by mode. Mode 0 takes an
 * Integer count and returns that many random bytes from the owner's key repository. Any other mode
 * passes a byte array to the owner's executor and casts the result to DeviceLinkState.
 */
package app.auth2;

import java.util.function.Function;

import app.mde.device.DeviceLinkState;

public final class ConverterFunction implements Function {
    public final int mode;
    public final PbProtocolConverter owner;

    public ConverterFunction(PbProtocolConverter pbProtocolConverter, int i) {
        this.mode = i;
        this.owner = pbProtocolConverter;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.mode) {
            case 0:
                PbProtocolConverter pbProtocolConverter = this.owner;
                Integer num = (Integer) obj;
                return pbProtocolConverter.sharedKeyRepository.generateRandomBytes(num.intValue());
            default:
                PbProtocolConverter pbProtocolConverter2 = this.owner;
                byte[] bArr = (byte[]) obj;
                return (DeviceLinkState) pbProtocolConverter2.executor.apply(bArr);
        }
    }
}
