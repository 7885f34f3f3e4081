/*
 * PublicKey view over keyInfo, which must be assigned before use because no constructor sets it.
 * equals and hashCode both combine the algorithm id with the key bytes, and getAlgorithm maps the
 * id to a name. getEncoded returns the CryptoUtils key-info encoding, or null when that throws
 * IOException.
 */
package keys;

import java.io.IOException;
import java.security.PublicKey;
import java.util.Arrays;

import app.util2.CryptoUtils;
import app.bytes.ByteArrayUtils;
import app.algorithm.AlgorithmUtils;
import keyparams.PublicKeyParams;

public final class X509PublicKey implements PublicKey
{
	public transient PublicKeyParams keyInfo;

	@Override
	public boolean equals(final Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj instanceof X509PublicKey) {
			final X509PublicKey other = (X509PublicKey) obj;
			final PublicKeyParams a=this.keyInfo;
			final PublicKeyParams b=other.keyInfo;
			final boolean equal=a.algorithmId==b.algorithmId&&Arrays.equals(ByteArrayUtils.cloneBytes(a.keyData), ByteArrayUtils.cloneBytes(b.keyData));
			return equal;
		}
		return false;
	}

	@Override
	public String getAlgorithm() {
		return AlgorithmUtils.algorithmName(this.keyInfo.algorithmId);
	}

	/**
	 * @return DER编码
	 */
	@Override
	public byte[] getEncoded() {
		try {
			return CryptoUtils.createKeyInfo(this.keyInfo).getEncoded();
		}
		catch (IOException e) {
			return null;
		}
	}

	@Override
	public String getFormat() {
		return "X.509";
	}

	@Override
	public int hashCode() {
		// The hash folds in algorithmId after multiplying by 37, and equals checks the same two
		// values, so equal keys hash alike.
		return ByteArrayUtils.hashBytes(ByteArrayUtils.cloneBytes(this.keyInfo.keyData)) * 37 + this.keyInfo.algorithmId;
	}
}
