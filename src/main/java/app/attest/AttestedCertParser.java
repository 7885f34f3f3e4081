/*
 * Reads two certificate extensions and the issuer DN in the constructor and keeps three public
 * results. The extension under the first OID is length-checked, rebuilt on devices whose first API
 * level is below 26, parsed by AttestationRootCerts.parseSequence and scanned for raw bytes. The
 * issuer DN supplies a UID part. The Android key attestation extension supplies a version from tag
 * 702 inside its element at index 7. A missing extension or an unexpected element type escapes as
 * CertificateParsingException through sneakyThrow, except errors while scanning the first
 * extension, which are only logged.
 */
package app.attest;

import app.core.TaggedWrapper;
import app.device4.SystemApi;
import app.bytes.ByteArrayUtils;
import app.util.AppLog;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;

import x2.L_2;
import x2.Y_2;
import x2.a0_2;
import x2.g_2;
import x2.i_2;
import x2.m_2;
import x2.s_2;
import x2.u_2;
import x2.x_2;
import x2.y;

public final class AttestedCertParser {
    /**
     * Stays null when no element of the first extension has L equal to 0, or when that scan
     * throws.
     */
    public byte[] attestationData = null;
    /**
     * Assigned once, at the end of the constructor; every other path out of the constructor
     * throws, so a built instance always has it.
     */
    public final int attestationVersion;
    /**
     * Holds the whole matching DN part, attribute name included, or stays empty when no part
     * contains UID.
     */
    public String issuerUid = "";

    public AttestedCertParser(X509Certificate x509Certificate) {
        byte[] extensionValue = x509Certificate.getExtensionValue("1.3.6.1.4.1.236.11.3.23.7");
        // At least 8 bytes are required so that the length bytes read at offsets 1 and 5 both
        // exist.
        if (extensionValue == null || extensionValue.length < 8) {
            throw sneakyThrow(new CertificateParsingException("Did not find extension with OID 1.3.6.1.4.1.236.11.3.23.7"));
        }
        int outerLength = extensionValue[1];
        int innerLength = extensionValue[5];
        // 최초 API 레벨 26 미만 단말에서 길이 바이트가 어긋난 확장 값을 보정한다.
        if (outerLength - 4 != innerLength) {
            // The default of 26 makes a missing property skip the patch, since 26 is not below 26;
            // a non-numeric value makes parseInt throw NumberFormatException out of the
            // constructor.
            String systemProperty = SystemApi.getSystemProperty("ro.product.first_api_level", "26");
            if (systemProperty != null && Integer.parseInt(systemProperty) < 26) {
                int patchedLength = innerLength + 6;
                byte[] patched = new byte[patchedLength];
                System.arraycopy(extensionValue, 0, patched, 0, patchedLength);
                System.arraycopy(Integer.toHexString(innerLength + 4).getBytes(StandardCharsets.UTF_8), 1, patched, 1, 1);
                System.arraycopy(Integer.toHexString(innerLength + 2).getBytes(StandardCharsets.UTF_8), 1, patched, 3, 1);
                extensionValue = patched;
            }
        }
        y extensionSequence = AttestationRootCerts.parseSequence(extensionValue);
        // Any exception here, including the one thrown for an unexpected content type, is caught
        // and logged, leaving attestationData null.
        try {
            int index = 0;
            while (true) {
                if (index >= extensionSequence.size()) {
                    break;
                }
                g_2 element = extensionSequence.x(index);
                // Only the first element with L equal to 0 is read; the break ends the scan there.
                if ((element instanceof L_2) && ((L_2) element).L == 0) {
                    u_2 content = ((L_2) element).x();
                    if (content instanceof Y_2) {
                        this.attestationData = ((s_2) content).J;
                    } else if (content instanceof a0_2) {
                        this.attestationData = ByteArrayUtils.toBytes(((a0_2) content).J);
                    } else {
                        throw new CertificateParsingException("Expected DEROctetString");
                    }
                    break;
                }
                index++;
            }
        } catch (Exception e) {
            AppLog.errorWithCause("AttestatedCertParser", "AttestatedCertParser", e);
        }
        // The DN string is split on commas and the first part containing the substring UID is
        // kept; for example, CN=x, UID=42 splits into CN=x and " UID=42", and the second part
        // becomes issuerUid with its leading space.
        String[] split = x509Certificate.getIssuerDN() != null ? x509Certificate.getIssuerDN().toString().split(",") : null;
        if (split != null) {
            int length = split.length;
            int partIndex = 0;
            while (true) {
                if (partIndex >= length) {
                    break;
                }
                String part = split[partIndex];
                if (part.contains("UID")) {
                    this.issuerUid = part;
                    break;
                }
                partIndex++;
            }
        } else {
            this.issuerUid = "";
        }
        byte[] extensionValue2 = x509Certificate.getExtensionValue("1.3.6.1.4.1.11129.2.1.17");
        if (extensionValue2 == null || extensionValue2.length == 0) {
            throw sneakyThrow(new CertificateParsingException("Did not find extension with OID 1.3.6.1.4.1.11129.2.1.17"));
        }
        y keyDescription = AttestationRootCerts.parseSequence(extensionValue2);
        // If the element at index 7 is not a y, the constructor throws after the if block.
        g_2 authorizationList = keyDescription.x(7);
        TaggedWrapper versionHolder = new TaggedWrapper(24, false);
        // 태그 702 값이 없으면 3을 쓴다.
        versionHolder.target = 3;
        if (authorizationList instanceof y) {
            y authorizations = (y) authorizationList;
            x_2 iterator = new x_2(authorizations, authorizations.size());
            L_2 taggedObject = iterator.nextTagged();
            // Tagged entries are read in order until nextTagged returns null; the first entry with
            // L equal to 702 decides the version and ends the loop.
            while (true) {
                if (taggedObject == null) {
                    break;
                }
                if (taggedObject.L == 702) {
                    u_2 value = taggedObject.x();
                    if (value instanceof m_2) {
                        // Both accepted integer forms go through
                        // AttestationRootCerts.toBoundedInt; any other value type throws.
                        versionHolder.target = AttestationRootCerts.toBoundedInt(((m_2) value).v());
                    } else if (value instanceof i_2) {
                        versionHolder.target = AttestationRootCerts.toBoundedInt(new BigInteger(((i_2) value).J));
                    } else {
                        throw sneakyThrow(new CertificateParsingException("Integer value expected, " + value.getClass().getName() + " found."));
                    }
                    break;
                } else {
                    taggedObject = iterator.nextTagged();
                }
            }
            this.attestationVersion = ((Integer) versionHolder.target).intValue();
            return;
        }
        throw sneakyThrow(new CertificateParsingException("Expected sequence for authorization list, found " + authorizationList.getClass().getName()));
    }

    /**
     * 검사 예외를 throws 선언 없이 그대로 던진다.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so the compiler demands no throws
        // clause, and the unchecked cast lets the checked exception pass unchanged; the
        // RuntimeException return type lets callers write throw sneakyThrow(...) so the compiler
        // sees that branch end.
        throw (T) thrown;
    }
}
