package pqc;

/**
 * XMSS^MT public key parameters; same layout as ConnectionTask, with several layers.
 */
public final class ScanResultConsumerHost extends ConnectionTask {
    public ScanResultConsumerHost(KeyParameterSet parameters, String name, int oid, byte[] seed, byte[] root) {
        super(parameters, name, oid, seed, root);
    }

    public byte[] encode() {
        return getEncoded();
    }
}
