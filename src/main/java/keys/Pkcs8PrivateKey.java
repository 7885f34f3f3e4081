/*
 * PrivateKey view over keyInfo and keyParams. No constructor sets these fields, so they must be
 * assigned before any method is called. Equality and hashing use only the algorithm id and the key
 * bytes. getEncoded also includes keyParams and yields null if encoding throws IOException.
 */
package keys;

import java.io.IOException;
import java.security.PrivateKey;
import java.util.Arrays;

import asn1.AttributeSet;

import app.bytes.ByteArrayUtils;
import app.algorithm.AlgorithmUtils;
import keyparams.PrivateKeyParams;

public final class Pkcs8PrivateKey implements PrivateKey
{
	/**
	 * Transient fields are skipped by Java serialization.
	 */
	public transient PrivateKeyParams keyInfo;
	public transient AttributeSet keyParams;

	@Override
	public boolean equals(final Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj instanceof Pkcs8PrivateKey) {
			Pkcs8PrivateKey other = (Pkcs8PrivateKey) obj;
			final PrivateKeyParams a=this.keyInfo;
			final PrivateKeyParams b=other.keyInfo;
			final boolean equal=(a.algorithmId==b.algorithmId&& Arrays.equals(ByteArrayUtils.cloneBytes(a.keyData), ByteArrayUtils.cloneBytes(b.keyData)));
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
			return AlgorithmUtils.buildPrivateKeyInfo(this.keyInfo, this.keyParams).getEncoded();
		}
		catch (IOException e) {
			return null;
		}
	}

	@Override
	public String getFormat() {
		return "PKCS#8";
	}

	@Override
	public int hashCode() {
		// Uses the same inputs as equals, so keys with equal algorithm id and key bytes hash
		// alike; keyParams is ignored by both.
		return ByteArrayUtils.hashBytes(ByteArrayUtils.cloneBytes(this.keyInfo.keyData)) * 37 + this.keyInfo.algorithmId;
	}
}
