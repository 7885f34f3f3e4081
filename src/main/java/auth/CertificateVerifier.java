/*
 * Runs one of two deferred jobs, chosen by kind. Kind 0 builds a protocol handler by passing the
 * request type and a key derived from the security context to the auth request mapper. Any other
 * kind verifies a registration proof: it gunzips the proof and reads a serialized certificate list
 * limited to a few classes. It then checks the leaf's attestation version and challenge and
 * validates the chain with PKIX, returning an integer status.
 */
package auth;

import app.attest.AttestationRootCerts;
import app.attest.AttestedCertParser;
import app.auth.AuthRequestMapper;
import app.auth2.SakAuthProvider;
import app.protocol.ProtocolHandler;
import app.protocol.RequestData;
import app.factory.FactoryHolder;
import app.mde.device.SecurityContext;
import app.netutil.NetworkUtil;
import app.social.MonitorLock;
import app.util.AppLog;

import androidx.appcompat.widget.w0_2;

import com.google.protobuf.l_2;

import android.util.ArraySet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertStore;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXCertPathValidatorResult;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.GZIPInputStream;

public final class CertificateVerifier implements Callable {
	/**
	 * Only these class names may be resolved while reading the list; any other class or a proxy
	 * makes readObject throw, which yields status 6.
	 */
	private static final List<String> CERT_LIST_CLASSES = Arrays.asList(
		"java.util.ArrayList",
		"java.security.cert.Certificate$CertificateRep",
		"[B");

	public final int kind;
	public final Object first;
	public final Object second;
	public final Object third;

	public CertificateVerifier(Object first, Object second, Object third, int kind) {
		this.kind = kind;
		this.first = first;
		this.second = second;
		this.third = third;
	}

	@Override
	public final Object call() {
		switch (this.kind) {
			case 0:
				w0_2 holder = (w0_2) this.first;
				RequestData request = (RequestData) this.second;
				SecurityContext auth = (SecurityContext) this.third;
				AuthRequestMapper mapper = (AuthRequestMapper) ((FactoryHolder) holder.K).bond;
				// The request type is the auth type of AuthFactory.createAuth (5 for LTV requests).
				Integer authType = request.getRequestType();
				// The key is the decimal form of the context's hashCode; for example, a hash of
				// -42 gives "-42".
				String transportKey = String.valueOf(auth.hashCode());
				return (ProtocolHandler) mapper.apply(authType, transportKey);
			default:
				int result;
				SakAuthProvider provider = (SakAuthProvider) this.first;
				l_2 registration = (l_2) this.second;
				byte[] serverNonce = (byte[]) this.third;
				byte[] proofData = NetworkUtil.toByteArrayOrNull(registration);
				if (proofData == null) {
					result = 1;
				} else {
					Object certChain = null;
					((MonitorLock) provider.credential).getClass();
					try {
						// Inflates in 3000-byte reads until end of stream. Any failure, including
						// input that is not gzip data, is logged and leaves certChain null, which
						// gives status 6.
						try (GZIPInputStream gip = new GZIPInputStream(new ByteArrayInputStream(proofData))) {
							ByteArrayOutputStream os = new ByteArrayOutputStream();
							byte[] tempBuffer = new byte[3000];
							while (true) {
								int read = gip.read(tempBuffer);
								if (read == -1) {
									break;
								}
								os.write(tempBuffer, 0, read);
							}
							gip.close();
							certChain = os.toByteArray();
							AppLog.debug("SakRepository", "decompressData", "GZIP decompress " + proofData.length + " to " + ((byte[]) certChain).length);
						}
					} catch (Exception e) {
						AppLog.errorWithCause("SakRepository", "decompressData", e);
						certChain = null;
					}
					if (certChain != null) {
						// stays 1 when the list is missing or too short, becomes 6 when it cannot be read
						result = 1;
						List<X509Certificate> certList = null;
						ByteArrayInputStream bs = new ByteArrayInputStream((byte[]) certChain);
						try (ObjectInputStream ois = new ObjectInputStream(bs) {
							@Override
							protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
								if (!CERT_LIST_CLASSES.contains(desc.getName())) {
									throw new InvalidClassException(desc.getName(), "Unexpected class in certificate list");
								}
								return super.resolveClass(desc);
							}

							@Override
							protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
								throw new InvalidClassException("Unexpected proxy class in certificate list");
							}
						}) {
							certList = (List<X509Certificate>) (ArrayList) ois.readObject();
						} catch (Exception e) {
							// Runtime exceptions also become code 6. For example, a stream
							// holding only a byte array fails the ArrayList cast and throws
							// ClassCastException.
							result = 6;
						}
						// Index 0 is treated as the leaf whose attestation is inspected, and the
						// whole list forms the path.
						if (certList != null && certList.size() >= 2) {
							try {
								AttestedCertParser sakResult = new AttestedCertParser(certList.get(0));
								int origin = sakResult.attestationVersion;
								// Only attestation version 0 is accepted; any other value gives
								// status 2.
								if (origin == 0) {
									int challenge;
									String trustAnchor = "SakRepository";
									String methodName = "checkChallengeOfAttestationCert";
									byte[] attestation = sakResult.attestationData;
									// The embedded challenge must equal the server nonce byte for
									// byte; a missing or empty challenge counts as a mismatch and
									// gives status 4.
									if (attestation != null && attestation.length != 0) {
										challenge = Arrays.equals(serverNonce, attestation) ? 1 : 0;
									} else {
										AppLog.error(trustAnchor, methodName, "No challenge in the certificate");
										challenge = 0;
									}
									if (challenge != 0) {
										int validationResult = 0;
										// The certificate list serves both as the path to validate
										// and as the PKIX cert store. The single trust anchor is
										// the root AttestationRootCerts returns for this
										// attestation.
										CollectionCertStoreParameters certPathParams = new CollectionCertStoreParameters(certList);
										try {
											CertStore store = CertStore.getInstance("Collection", certPathParams);
											CertificateFactory factory = CertificateFactory.getInstance("X.509");
											CertPath certPath = factory.generateCertPath(certList);
											ArraySet<TrustAnchor> trustAnchorSet = new ArraySet<>(1);
											trustAnchorSet.add(new TrustAnchor(AttestationRootCerts.getSakRootCert(sakResult), null));
											CertPathValidator certPathValidator = CertPathValidator.getInstance("PKIX");
											PKIXParameters params = new PKIXParameters(trustAnchorSet);
											params.addCertStore(store);
											params.setRevocationEnabled(false);
											PKIXCertPathValidatorResult val = ((PKIXCertPathValidatorResult) certPathValidator.validate(certPath, params));
											// Beyond a valid path, the validator's reported key
											// must equal the leaf's key. A mismatch or any
											// validation exception gives status 5, and a match
											// gives 0.
											if (val.getPublicKey().equals(certList.get(0).getPublicKey())) {
												validationResult = 1;
											} else {
												AppLog.error("SakRepository", "validateCertificatePath", "Wrong public key");
											}
										} catch (Exception e) {
											AppLog.errorWithCause("SakRepository", "validateCertificatePath", e);
										}
										result = validationResult != 0 ? 0 : 5;
									} else {
										result = 4;
									}
								} else {
									AppLog.error("SakRepository", "checkKeyGeneratedInKeyMaster", "origin type error : " + origin);
									result = 2;
								}
							} catch (Exception e) {
								AppLog.errorWithCause("SakRepository", "verifyCertificate", e);
								result = 3;
							}
						}
					} else {
						result = 6;
					}
				}
				// Statuses: 0 valid, 1 no proof bytes or fewer than two certificates, 2 wrong
				// version, 3 leaf error, 4 challenge mismatch, 5 path or key failure, 6 unreadable
				// data.
				return Integer.valueOf(result);
		}
	}
}
