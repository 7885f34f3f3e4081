/*
 * Registers a JCA provider whose three nested SPIs share one curve model. Curve wraps the app's
 * EcParameters and derives the matching ECParameterSpec. EcPublic and EcPrivate pair a Curve with
 * a point or a scalar and encode themselves through BerSource. Der parses those encodings back for
 * Factory. Generator resolves a curve through Curve.of, draws d and computes Q = d*G. Agreement
 * runs every incoming key through toPublic or toPrivate, so keys from other providers work as long
 * as their parameters map onto a curve here.
 */
package app.crypto;

import app.algorithm.AlgorithmUtils;
import app.ber.BerByteSource;
import app.ber.BerObject;
import app.ber.BerSource;
import app.numeric.CurvePoint;

import asn1.AsnInteger;
import asn1.ObjectIdentifier;

import curves.CurveRegistry;

import ecparams.EcParameters;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECFieldFp;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.EllipticCurve;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Locale;

import javax.crypto.KeyAgreementSpi;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's own security provider: EC key pairs, an EC key factory (X.509 / PKCS#8 / EC specs)
 * and plain ECDH, on the app's curve arithmetic, so curves the platform does not generate keys
 * for (brainpoolP256r1) work too.
 */
public final class SecureStore extends Provider {
    /**
     * id-ecPublicKey is the first element of every AlgorithmIdentifier written here, and
     * readAlgorithm rejects any key without it.
     */
    static final ObjectIdentifier EC_PUBLIC_KEY = new ObjectIdentifier("1.2.840.10045.2.1");

    public SecureStore() {
        super("SecureStore", 1.0, "EC keys and ECDH over the app's curve arithmetic");
        // The JCA instantiates these classes by name from the entries, so the nested SPIs must
        // stay public with a no-argument constructor. The aliases make requests for "ECDH" resolve
        // to the same EC entries.
        put("KeyPairGenerator.EC", Generator.class.getName());
        put("Alg.Alias.KeyPairGenerator.ECDH", "EC");
        put("KeyFactory.EC", Factory.class.getName());
        put("Alg.Alias.KeyFactory.ECDH", "EC");
        put("KeyAgreement.ECDH", Agreement.class.getName());
    }

    /** A curve's parameters, its OID when it is a named one, and the JCA form of both. */
    static final class Curve {
        final EcParameters params;
        final ObjectIdentifier oid;
        final ECParameterSpec spec;

        Curve(EcParameters params, ObjectIdentifier oid) {
            this.params = params;
            this.oid = oid;
            CurvePoint g = params.generator.getPoint();
            // ECParameterSpec needs an int cofactor, so a curve without one is given cofactor 1.
            this.spec = new ECParameterSpec(
                    new EllipticCurve(new ECFieldFp(params.curve.field), params.curve.a.value, params.curve.b.value),
                    new ECPoint(g.xCoord.value, g.yCoord.value), params.order,
                    params.cofactor == null ? 1 : params.cofactor.intValue());
        }

        /**
         * The registry is searched first and AlgorithmUtils second. An OID neither knows ends key
         * parsing with InvalidKeySpecException.
         */
        static Curve named(ObjectIdentifier oid) throws InvalidKeySpecException {
            EcParameters params = CurveRegistry.getByOid(oid);
            if (params == null) {
                params = AlgorithmUtils.getCurveByOid(oid);
            }
            if (params == null) {
                throw new InvalidKeySpecException("unknown curve " + oid);
            }
            return new Curve(params, oid);
        }

        static Curve of(AlgorithmParameterSpec spec) throws InvalidAlgorithmParameterException {
            if (spec instanceof ECGenParameterSpec) {
                String name = ((ECGenParameterSpec) spec).getName();
                // The OID lookup uses the lowercased name. A name that resolves to parameters but
                // has no OID entry leaves oid null, and then algorithm() writes the full
                // parameters instead of a name.
                ObjectIdentifier oid = CurveRegistry.oidsByName.get(name.toLowerCase(Locale.ROOT));
                EcParameters params = CurveRegistry.byName(name);
                if (params == null) {
                    params = AlgorithmUtils.getCurveByName(name);
                }
                if (params == null) {
                    throw new InvalidAlgorithmParameterException("unknown curve " + name);
                }
                return new Curve(params, oid);
            }
            // An explicit spec always yields a curve with no OID. Any other spec, including null,
            // fails the two instanceof tests and is refused.
            if (spec instanceof ECParameterSpec) {
                return new Curve(CurveRegistry.fromSpec((ECParameterSpec) spec), null);
            }
            throw new InvalidAlgorithmParameterException("EC parameters needed: " + spec);
        }

        BerObject algorithm() {
            // Builds a SEQUENCE (tag 0x30) of the ecPublicKey OID and either the curve's OID or,
            // when oid is null, its full parameters.
            return new BerSource(new BerObject[] {EC_PUBLIC_KEY, oid != null ? oid : params}, 0x30);
        }

        CurvePoint point(ECPoint w) {
            return params.curve.createPoint(w.getAffineX(), w.getAffineY());
        }
    }

    public static final class EcPublic implements ECPublicKey {
        final Curve curve;
        final CurvePoint q;

        EcPublic(Curve curve, CurvePoint q) {
            this.curve = curve;
            this.q = q;
        }

        @Override
        public ECPoint getW() {
            // A fresh ECPoint is built on each call from the point's coordinate values.
            return new ECPoint(q.xCoord.value, q.yCoord.value);
        }

        @Override
        public ECParameterSpec getParams() {
            return curve.spec;
        }

        @Override
        public String getAlgorithm() {
            return "EC";
        }

        @Override
        public String getFormat() {
            return "X.509";
        }

        /** SubjectPublicKeyInfo with the uncompressed point. */
        @Override
        public byte[] getEncoded() {
            byte[] point = q.getEncoded(false);
            // BIT STRING contents start with the unused-bits count. Index 0 stays 0 and the point
            // follows, so a 65-byte uncompressed P-256 point gives 66 bytes under tag 3.
            byte[] bits = new byte[point.length + 1];
            System.arraycopy(point, 0, bits, 1, point.length);
            return encode(new BerSource(new BerObject[] {curve.algorithm(), new BerByteSource(3, bits)}, 0x30));
        }
    }

    public static final class EcPrivate implements ECPrivateKey {
        final Curve curve;
        final BigInteger d;

        EcPrivate(Curve curve, BigInteger d) {
            this.curve = curve;
            this.d = d;
        }

        @Override
        public BigInteger getS() {
            return d;
        }

        @Override
        public ECParameterSpec getParams() {
            return curve.spec;
        }

        @Override
        public String getAlgorithm() {
            return "EC";
        }

        @Override
        public String getFormat() {
            return "PKCS#8";
        }

        /** PrivateKeyInfo around an ECPrivateKey { 1, d }. */
        @Override
        public byte[] getEncoded() {
            // d goes in at the fixed width that toFixed gives, and engineGeneratePrivate reads it
            // back as tag 0x04.
            byte[] inner = encode(new BerSource(new BerObject[] {
                    new AsnInteger(1), new BerByteSource(curve.params.curve.toFixed(d))}, 0x30));
            // The outer PrivateKeyInfo carries version 0 and holds the inner structure's DER as an
            // octet string.
            return encode(new BerSource(new BerObject[] {
                    new AsnInteger(0), curve.algorithm(), new BerByteSource(inner)}, 0x30));
        }
    }

    /**
     * Key.getEncoded cannot throw checked exceptions, so an encoding failure becomes unchecked.
     */
    static byte[] encode(BerSource sequence) {
        try {
            return sequence.getEncoded();
        } catch (IOException e) {
            throw new IllegalStateException("unable to encode key", e);
        }
    }

    /** Reads DER elements one after another from a byte range. */
    static final class Der {
        final byte[] data;
        /**
         * pos only moves forward; end is exclusive, and each next() consumes exactly one whole
         * element.
         */
        int pos;
        final int end;

        Der(byte[] data, int from, int end) {
            this.data = data;
            this.pos = from;
            this.end = end;
        }

        Der(byte[] data) {
            this(data, 0, data.length);
        }

        boolean more() {
            return pos < end;
        }

        /** The contents of the next element, which must carry the tag. */
        byte[] next(int tag) throws InvalidKeySpecException {
            // At least a tag byte and a length byte must remain, and the tag must match exactly.
            if (pos + 2 > end || (data[pos] & 0xFF) != tag) {
                throw new InvalidKeySpecException("bad encoding: expected tag " + tag);
            }
            pos++;
            int length = data[pos++] & 0xFF;
            // In long form the low bits count the length bytes that follow, at most 4. For
            // example, 0x82 0x01 0x00 reads count 2 and length 256.
            if (length > 0x80) {
                int count = length - 0x80;
                if (count > 4 || count > end - pos) {
                    throw new InvalidKeySpecException("bad encoding: length");
                }
                length = 0;
                for (int i = 0; i < count && i < 4; i++) {
                    length = (length << 8) | (data[pos++] & 0xFF);
                }
            }
            // Four length bytes with the top bit set overflow into a negative int, and this check
            // rejects that along with lengths that run past end.
            if (length < 0 || length > end - pos) {
                throw new InvalidKeySpecException("bad encoding: length");
            }
            byte[] contents = Arrays.copyOfRange(data, pos, pos + length);
            pos += length;
            return contents;
        }
    }

    /** The curve named in an AlgorithmIdentifier { ecPublicKey, namedCurve }. */
    static Curve readAlgorithm(byte[] contents) throws InvalidKeySpecException {
        // Only a named curve is read back. A key whose AlgorithmIdentifier holds explicit
        // parameters fails at the second next(0x06) on the tag check.
        Der algorithm = new Der(contents);
        if (!EC_PUBLIC_KEY.equals(ObjectIdentifier.fromContents(algorithm.next(0x06)))) {
            throw new InvalidKeySpecException("not an EC key");
        }
        return Curve.named(ObjectIdentifier.fromContents(algorithm.next(0x06)));
    }

    static EcPublic toPublic(Key key) throws InvalidKeyException {
        // Keys of this provider pass through unchanged. Any other ECPublicKey is rebuilt from its
        // ECParameterSpec, and a parameter failure is rethrown as InvalidKeyException.
        if (key instanceof EcPublic) {
            return (EcPublic) key;
        }
        if (!(key instanceof ECPublicKey)) {
            throw new InvalidKeyException("EC public key needed");
        }
        try {
            Curve curve = Curve.of(((ECPublicKey) key).getParams());
            return new EcPublic(curve, curve.point(((ECPublicKey) key).getW()));
        } catch (InvalidAlgorithmParameterException e) {
            throw new InvalidKeyException(e);
        }
    }

    static EcPrivate toPrivate(Key key) throws InvalidKeyException {
        if (key instanceof EcPrivate) {
            return (EcPrivate) key;
        }
        if (!(key instanceof ECPrivateKey)) {
            throw new InvalidKeyException("EC private key needed");
        }
        try {
            return new EcPrivate(Curve.of(((ECPrivateKey) key).getParams()), ((ECPrivateKey) key).getS());
        } catch (InvalidAlgorithmParameterException e) {
            throw new InvalidKeyException(e);
        }
    }

    public static final class Generator extends KeyPairGeneratorSpi {
        private Curve curve;
        private SecureRandom random;

        @Override
        public void initialize(int keySize, SecureRandom random) {
            // A key size maps to the smallest listed curve at least that large: 200 gives
            // secp224r1, 256 gives secp256r1, 300 gives secp384r1 and 400 gives secp521r1.
            String name = keySize <= 224 ? "secp224r1" : keySize <= 256 ? "secp256r1" : keySize <= 384 ? "secp384r1" : "secp521r1";
            try {
                initialize(new ECGenParameterSpec(name), random);
            } catch (InvalidAlgorithmParameterException e) {
                throw new IllegalArgumentException(e);
            }
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            this.curve = Curve.of(params);
            this.random = random;
        }

        @Override
        public KeyPair generateKeyPair() {
            // Without an earlier initialize the default is 256 bits, which is secp256r1. A null
            // random falls back to a new SecureRandom.
            if (curve == null) {
                initialize(256, null);
            }
            SecureRandom source = random != null ? random : new SecureRandom();
            BigInteger n = curve.params.order;
            BigInteger d;
            // Rejection sampling draws d with n's bit length and draws again while d is 0 or at
            // least n, so 1 <= d < n. Since n has its top bit set, each draw succeeds with
            // probability above one half.
            do {
                d = new BigInteger(n.bitLength(), source);
            } while (d.signum() == 0 || d.compareTo(n) >= 0);
            // The point is normalized so that xCoord and yCoord hold the affine values that getW
            // and getEncoded read.
            CurvePoint q = curve.params.generator.getPoint().multiply(d).normalize();
            return new KeyPair(new EcPublic(curve, q), new EcPrivate(curve, d));
        }
    }

    public static final class Factory extends KeyFactorySpi {
        @Override
        protected PublicKey engineGeneratePublic(KeySpec spec) throws InvalidKeySpecException {
            if (spec instanceof X509EncodedKeySpec) {
                // Unwraps the outer SubjectPublicKeyInfo SEQUENCE, then reads the
                // AlgorithmIdentifier and the BIT STRING in order. The unused-bits byte is dropped
                // before the point is decoded.
                Der info = new Der(new Der(((X509EncodedKeySpec) spec).getEncoded()).next(0x30));
                Curve curve = readAlgorithm(info.next(0x30));
                byte[] bits = info.next(0x03);
                CurvePoint q = curve.params.curve.decodePoint(Arrays.copyOfRange(bits, 1, bits.length));
                return new EcPublic(curve, q);
            }
            if (spec instanceof ECPublicKeySpec) {
                try {
                    Curve curve = Curve.of(((ECPublicKeySpec) spec).getParams());
                    return new EcPublic(curve, curve.point(((ECPublicKeySpec) spec).getW()));
                } catch (InvalidAlgorithmParameterException e) {
                    throw new InvalidKeySpecException(e);
                }
            }
            throw new InvalidKeySpecException("unsupported key spec " + spec);
        }

        @Override
        protected PrivateKey engineGeneratePrivate(KeySpec spec) throws InvalidKeySpecException {
            if (spec instanceof PKCS8EncodedKeySpec) {
                // Skips the PrivateKeyInfo version, reads the curve, then opens the octet string's
                // ECPrivateKey. After skipping its version, the private octet string is taken as
                // an unsigned integer, and any trailing optional fields are never read.
                Der info = new Der(new Der(((PKCS8EncodedKeySpec) spec).getEncoded()).next(0x30));
                info.next(0x02);
                Curve curve = readAlgorithm(info.next(0x30));
                Der key = new Der(new Der(info.next(0x04)).next(0x30));
                key.next(0x02);
                return new EcPrivate(curve, new BigInteger(1, key.next(0x04)));
            }
            if (spec instanceof ECPrivateKeySpec) {
                try {
                    return new EcPrivate(Curve.of(((ECPrivateKeySpec) spec).getParams()), ((ECPrivateKeySpec) spec).getS());
                } catch (InvalidAlgorithmParameterException e) {
                    throw new InvalidKeySpecException(e);
                }
            }
            throw new InvalidKeySpecException("unsupported key spec " + spec);
        }

        @Override
        protected <T extends KeySpec> T engineGetKeySpec(Key key, Class<T> type) throws InvalidKeySpecException {
            // isAssignableFrom means a request for the general KeySpec.class is answered by the
            // first matching branch, so an EC public key yields an ECPublicKeySpec.
            if (key instanceof ECPublicKey && type.isAssignableFrom(ECPublicKeySpec.class)) {
                return type.cast(new ECPublicKeySpec(((ECPublicKey) key).getW(), ((ECPublicKey) key).getParams()));
            }
            if (key instanceof ECPrivateKey && type.isAssignableFrom(ECPrivateKeySpec.class)) {
                return type.cast(new ECPrivateKeySpec(((ECPrivateKey) key).getS(), ((ECPrivateKey) key).getParams()));
            }
            if (key instanceof PublicKey && type.isAssignableFrom(X509EncodedKeySpec.class)) {
                return type.cast(new X509EncodedKeySpec(key.getEncoded()));
            }
            if (key instanceof PrivateKey && type.isAssignableFrom(PKCS8EncodedKeySpec.class)) {
                return type.cast(new PKCS8EncodedKeySpec(key.getEncoded()));
            }
            throw new InvalidKeySpecException("unsupported key spec " + type);
        }

        @Override
        protected Key engineTranslateKey(Key key) throws InvalidKeyException {
            // Anything that is not a PublicKey is treated as private, and a non-EC key then fails
            // in toPrivate.
            return key instanceof PublicKey ? toPublic(key) : toPrivate(key);
        }
    }

    /** Plain ECDH: the shared secret is the x coordinate of d * Q, at the field's byte length. */
    public static final class Agreement extends KeyAgreementSpi {
        private EcPrivate key;
        private byte[] secret;

        @Override
        protected void engineInit(Key key, SecureRandom random) throws InvalidKeyException {
            // Clears any secret from an earlier agreement so that a new init cannot hand out a
            // stale one.
            this.key = toPrivate(key);
            this.secret = null;
        }

        @Override
        protected void engineInit(Key key, AlgorithmParameterSpec params, SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException {
            if (params != null) {
                throw new InvalidAlgorithmParameterException("no parameters expected");
            }
            engineInit(key, random);
        }

        @Override
        protected Key engineDoPhase(Key key, boolean lastPhase) throws InvalidKeyException {
            if (this.key == null) {
                throw new IllegalStateException("not initialised");
            }
            if (!lastPhase) {
                throw new IllegalStateException("ECDH has only one phase");
            }
            EcPublic other = toPublic(key);
            // Both keys must share the same curve arithmetic, compared with the curve's equals.
            if (!other.curve.params.curve.equals(this.key.curve.params.curve)) {
                throw new InvalidKeyException("keys are on different curves");
            }
            // The shared point is d times the peer's Q. The point at infinity is refused, so no
            // secret is produced from it.
            CurvePoint shared = other.q.multiply(this.key.d).normalize();
            if (shared.isInfinity()) {
                throw new InvalidKeyException("invalid shared point");
            }
            // toFixed keeps leading zero bytes, so the secret always has the field's length, for
            // example 32 bytes on a 256-bit curve.
            this.secret = this.key.curve.params.curve.toFixed(shared.xCoord.value);
            // ECDH has a single phase, so no intermediate key is returned.
            return null;
        }

        /**
         * Each doPhase yields exactly one secret. A second generateSecret without a new doPhase
         * throws IllegalStateException.
         */
        private byte[] take() {
            if (secret == null) {
                throw new IllegalStateException("doPhase not called");
            }
            byte[] out = secret;
            secret = null;
            return out;
        }

        @Override
        protected byte[] engineGenerateSecret() {
            return take();
        }

        @Override
        protected int engineGenerateSecret(byte[] out, int offset) throws ShortBufferException {
            // The length is checked before take(), so a too-short buffer leaves the secret in
            // place for a retry. With no secret, take() throws instead.
            if (secret != null && out.length - offset < secret.length) {
                throw new ShortBufferException("output too short");
            }
            byte[] value = take();
            System.arraycopy(value, 0, out, offset, value.length);
            return value.length;
        }

        @Override
        protected SecretKey engineGenerateSecret(String algorithm) {
            return new SecretKeySpec(take(), algorithm);
        }
    }
}
