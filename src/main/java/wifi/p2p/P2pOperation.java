/*
 * Provides small mode-keyed functions over P2P and certificate values. All of them share one
 * string, which is a peer address or name in most modes and certificate text in the certificate
 * check. In apply, mode 0 checks that a P2pInfo connects this address, mode 1 turns it into a P2P
 * StatusInfo with the group's interface name, and any other mode validates the held certificate
 * against a buddy's certificate. In test, mode 2 matches a BLE device that has connection methods,
 * and other modes match an Aware endpoint by peer name.
 */
package wifi.p2p;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXCertPathValidatorResult;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import android.net.wifi.p2p.WifiP2pGroup;

import app.functional.ErrorHandler;
import app.functional.Function2;
import app.mde.device.AwareEndpoint;
import app.mde.device.Buddy;
import app.mde.device.ConnectionType;
import app.mde.device.P2pInfo;
import app.mde.device.StatusInfo;
import app.util.AppLog;
import app.device.BleDevice;
import app.text.StringUtils;

public final class P2pOperation implements Function2, ErrorHandler {
    public final String address;

    public final int mode;

    public P2pOperation(String p2pAddress, int variant) {
        this.mode = variant;
        this.address = p2pAddress;
    }

    @Override
    public Object apply(Object obj) {
        Object info;
        switch (this.mode) {
            case 0:
                P2pInfo p2pInfo = (P2pInfo) obj;
                // A P2pInfo without clients is treated as disconnected, so this mode throws
                // instead of returning a value.
                if (!p2pInfo.hasClients()) {
                    throw new IllegalStateException("P2P DISCONNECTED");
                }
                
                String p2pAddr = this.address;
                // The broadcast address ff:ff:ff:ff:ff:ff accepts any connected group; any other
                // address that is not a client returns P2pInfo.EMPTY rather than failing.
                if (!p2pInfo.clients.contains(P2pInfo.shortAddress(p2pAddr)) && !"ff:ff:ff:ff:ff:ff".equals(p2pAddr)) {
                    AppLog.info("P2pInterfaceWrapper", "getP2pConnected", "connected with other device");
                    info = P2pInfo.EMPTY;
                } else {
                    info = p2pInfo;
                }
                return info;

            case 1:
                P2pInfo p2pInfo2 = (P2pInfo) obj;
                WifiP2pGroup group = p2pInfo2.group;
                // Without a group, the StatusInfo's interface name is null.
                String iface = group == null ? null : group.getInterface();
                return new StatusInfo(ConnectionType.P2P, this.address, null, null, iface, 0);

            default:
                // Validates the held certificate with the buddy's certificate as the only trust anchor
                String certChain = this.address;
                // The buddy's certificate text gets PEM header and footer lines added here, so it
                // has to be the body without them.
                String pem = StringUtils.join("-----BEGIN CERTIFICATE-----\n", ((Buddy) obj).certificate, "\n-----END CERTIFICATE-----");
                try {
                    Set<TrustAnchor> anchors = new HashSet<>(2);
                    X509CertSelector filter = new X509CertSelector();
                    CertificateFactory cf = CertificateFactory.getInstance("X.509");
                    // The held string is parsed as it is, so it must carry its own certificate
                    // framing.
                    X509Certificate http = (X509Certificate)cf.generateCertificate(new ByteArrayInputStream(certChain.getBytes(StandardCharsets.UTF_8)));
                    X509Certificate selfsigned = (X509Certificate)cf.generateCertificate(new ByteArrayInputStream(pem.getBytes(StandardCharsets.UTF_8)));
                    // The selector names the held certificate as the target of the path, which
                    // PKIXBuilderParameters requires.
                    filter.setCertificate(http);
                    if (selfsigned != null) {
                        // The buddy's certificate is the only trust anchor, so the held
                        // certificate passes only if it is signed by that certificate's key and
                        // names it as issuer.
                        anchors.add(new TrustAnchor(selfsigned, null));
                    }
                    PKIXBuilderParameters homeParams = new PKIXBuilderParameters(anchors, filter);
                    // Revocation checking is off, so no CRL or OCSP lookup happens.
                    homeParams.setRevocationEnabled(false);

                    int initialCapacity = 1;
                    X509Certificate[] elementData = {http};
                    ArrayList<X509Certificate> tempList = new ArrayList<>(initialCapacity);
                    for (X509Certificate element : elementData) {
                        Objects.requireNonNull(element);
                        tempList.add(element);
                    }
                    // The path holds only the held certificate; the anchor is never part of it.
                    CertPath certPath = cf.generateCertPath(Collections.unmodifiableList(tempList));

                    CertPathValidator validator = CertPathValidator.getInstance("PKIX");
                    PKIXCertPathValidatorResult s = (PKIXCertPathValidatorResult) validator.validate(certPath, homeParams);
                    AppLog.debug("CertificateVerifier", "verifyChain", "complete");
                    // validate throws on failure, so getting a result means the path checked out.
                    // Parse or validation errors land in the catch and return false.
                    if (s != null) {
                        return true;
                    }
                }
                catch (Exception e) {
                    AppLog.errorWithCause("CertificateVerifier", "verifyChain", e);
                }
                return false;
        }
    }

    @Override
    public boolean test(Object bleDevice) {
        switch (this.mode) {
            case 2:
                BleDevice dev = (BleDevice) bleDevice;
                // A match needs both an equal address and at least one connection method.
                if (this.address.equals(dev.address) && !dev.connectionMethods.isEmpty()) {
                    return true;
                } else {
                    return false;
                }
            default:
                AwareEndpoint peer = (AwareEndpoint) bleDevice;
                // Other modes compare the address with the endpoint's peer name exactly.
                return this.address.equals(peer.peer.peerName);
        }
    }
}
