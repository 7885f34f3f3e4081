/*
 * A grab bag of static helpers that share no state beyond two lazily filled static fields: the
 * event-handler singleton and the cached stand-alone flag. The helpers cover reading a metadata
 * table out of a mapped font buffer, draining input streams, and fixed-size unsigned arithmetic.
 * That arithmetic works on four 32-bit words with the least significant word at index 0, and
 * products land in eight words. Other helpers build and parse key encodings in ASN.1 and SSH wire
 * form, map digest names to identifiers and digest engines, read Android application metadata, and
 * turn BLE scan results into packets. Subclasses supply the access and lease callbacks declared at
 * the top.
 */
package app.util2;

import app.mde.device.DecodedText;

import config.ResponseType;
import app.tlv.TlvEncoder;
import advfields.TlvReader;
import advfields.ValueType;

import advprotocol.PacketCodec;
import bluetooth.PacketType;

import algoids.AlgorithmOids;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.widget.w0_2;

import app.ber.BerByteSource;
import app.ber.BerTaggedBase;
import asn1.AsnNull;
import asn1.ObjectIdentifier;

import bluetooth.DiscoverySessionManager;
import bluetooth.Packet;
import bluetooth.ScanResultData;

import app.bytes.ByteArrayUtils;

import app.connection.TaskDispatcher;

import app.util.AppLog;
import app.util.StringUtil;

import crypto.Digest;

import curves.CurveRegistry;

import app.digest.Sha1Digest;
import app.digest.Sha256FamilyDigest;
import app.digest.Sha512FamilyDigest;
import app.text.StringUtils;

import ecparams.EcParameters;

import flatbuffer.MetadataBlock;

import futures.Access;
import futures.AccessRequest;
import futures.Lease;

import hashoids.Sha1Oids;

import app.connection2.LogWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;

import keyinfo.AlgorithmIdentifier;
import keyinfo.KeyEncoding;

import keynames.KeyNames;

import keyparams.SimpleKeyParams;
import keyparams.VersionedKeyParams;

import keyspec.CancelHandler;
import keyspec.DsaSignatureValue;
import keyspec.EcKeyAlgParams;
import keyspec.EcSignatureValue;
import keyspec.KeyAlgParams;
import keyspec.KeyOids;
import keyspec.SpecParams;

import asn1.Asn1OutputStream;
import keyutil.CurveOids;
import keyutil.ServiceSettings;

import localevents.LocalEventHandler;

import social.util.ErrorReporter;

import params.AsymmetricKey;
import params.ConnectionListenHelper;
import params.DsaPublicKey;
import params.Ed25519PublicKey;
import params.NamedCurveKey;
import params.RsaPublicKey;
import params.SessionConfig;

import app.payload.PlainMessage;

import pqc.ConnectionTask;
import pqc.KeyParameterSet;
import pqc.ScanResultConsumerHost;

import pubkey.PublicKeyInfo;

import secret.SecretKeyInfo;

import config.EventConfig;

import sharedevents.SharedEventHandler;

import drasaNia.DrasaNia;

import spec.SpecKeyInfo;

import sshio.SshReader;

import standards.CurveAliases;
import standards.Sha2Oids;

import util.Strings;
import util.SystemProperties;

/**
 * Subclasses implement only the access, invoke and lease hooks; every other member is static and
 * needs no instance.
 */
public abstract class CryptoUtils {

    public CryptoUtils() {
    }

    public abstract boolean canAccess(AccessRequest accessRequest, Access crashesAccess);

    public abstract void onThreadAttached(Lease lease, Thread thread);

    public abstract boolean canInvoke(AccessRequest enclosingAccessRequest, Object object, Object arg);

    public abstract boolean canRelease(AccessRequest accessRequest, Lease lease, Lease hostClassAccessor);

    public abstract void onReleased(Lease lease, Lease parentAccessor);

    /**
     * Finds the table tagged "meta" in the font's table directory, then the first entry inside it
     * tagged either way. It returns a block pointing at that entry's root table and its vtable.
     * Working on a duplicate leaves the caller's buffer position untouched, although the returned
     * block keeps the duplicate and its changed byte order. It throws IOException when the
     * directory claims more than 100 tables, when the table is absent, or when no entry matches.
     */
    public static MetadataBlock readMetadataTable(MappedByteBuffer mappedByteBuffer) throws IOException {
        ByteBuffer duplicate = mappedByteBuffer.duplicate();
        w0_2 reader = new w0_2(duplicate);
        ByteBuffer byteBuffer = (ByteBuffer) reader.K;
        reader.i(4);
        // The count is masked to read as unsigned 16 bits, so a stored 0xFFFF becomes 65535 and is
        // rejected by the limit below rather than going negative.
        int tableCount = duplicate.getShort() & 65535;
        if (tableCount > 100) {
            throw new IOException("Cannot read metadata.");
        }
        reader.i(6);
        int i = 0;
        long j = -1;
        int i2 = 0;
        // Scans directory records in order and stops at the first matching tag; j stays -1 if none
        // matches, which sends control to the final throw.
        while (true) {
            if (i2 >= tableCount) {
                break;
            }
            int tag = duplicate.getInt();
            reader.i(4);
            // Offsets are unsigned 32-bit values, so the mask keeps, for example, 0x80000000 as
            // 2147483648 instead of a negative long.
            long tableOffset = byteBuffer.getInt() & 4294967295L;
            reader.i(4);
            // font table tag "meta"
            if (1835365473 == tag) {
                j = tableOffset;
                break;
            }
            i2++;
        }
        if (j != -1) {
            // The argument is the distance from the current position to the table's offset, so the
            // reader ends up at the table start no matter how far the directory scan went.
            reader.i((int) (j - duplicate.position()));
            reader.i(12);
            long listCount = byteBuffer.getInt() & 4294967295L;
            while (i < listCount) {
                int tag = duplicate.getInt();
                // Entry offsets are relative to the table start j, so an entry offset of 40 in a
                // table at 1000 resolves to absolute position 1040.
                long entryOffset = j + (byteBuffer.getInt() & 4294967295L);
                byteBuffer.getInt();
                // metadata tags "Emji" and "emji"
                if (1164798569 == tag || 1701669481 == tag) {
                    duplicate.position((int) entryOffset);
                    MetadataBlock metadataBlock = new MetadataBlock();
                    // The root of the entry is read little-endian. The int at the entry start is a
                    // forward offset to the root, and the int at the root is a backward offset to
                    // its vtable. For example, an entry at 1040 holding 12 gives root 1052; if
                    // 1052 holds 8, the vtable starts at 1044.
                    duplicate.order(ByteOrder.LITTLE_ENDIAN);
                    int rootPosition = duplicate.getInt(duplicate.position()) + duplicate.position();
                    metadataBlock.buffer = duplicate;
                    metadataBlock.position = rootPosition;
                    metadataBlock.vtableStart = rootPosition - duplicate.getInt(rootPosition);
                    metadataBlock.vtableSize = metadataBlock.buffer.getShort(metadataBlock.vtableStart);
                    return metadataBlock;
                }
                i++;
            }
        }
        throw new IOException("Cannot read metadata.");
    }

    /**
     * Copies the stream in chunks of up to 4096 bytes until read reports end of stream (-1), then
     * returns everything collected. An empty stream yields a zero-length array. A read that
     * returns 0 just loops again.
     */
    public static byte[] readAllBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (true) {
            int read = inputStream.read(buffer, 0, 4096);
            if (read >= 0) {
                byteArrayOutputStream.write(buffer, 0, read);
            } else {
                return byteArrayOutputStream.toByteArray();
            }
        }
    }

    /**
     * Keeps reading into buffer from index 0 until length bytes have arrived or the stream ends.
     * It returns the count actually read, so asking for 10 bytes from a stream holding 6 returns 6
     * and leaves buffer[6..9] unchanged. The buffer must hold at least length bytes.
     */
    public static int readFully(InputStream inputStream, byte[] buffer, int length) throws IOException {
        int total = 0;
        while (total < length) {
            int read = inputStream.read(buffer, total, length - total);
            if (read < 0) {
                break;
            }
            total += read;
        }
        return total;
    }

    /**
     * Squares a four-word unsigned value into an eight-word result without reduction. First, each
     * diagonal square x[i]² is stored shifted right by one bit, with the low bit of the next
     * higher square carried into the top bit. Then each cross product x[i]·x[j] is added once, and
     * the running sum is shifted left by one bit as it is written back. That shift doubles the
     * cross products and restores the diagonal terms. zz must have length 8 and must not alias x.
     */
    public static void square(int[] x, int[] zz) {
        long j = x[0] & 4294967295L;
        int i = 8;
        int i2 = 0;
        int i3 = 3;
        // Handles squares 3, 2 and 1 from the top down. i2 keeps the low word of the square just
        // stored so that its low bit can feed the next lower word's top bit.
        while (true) {
            int i4 = i3 - 1;
            long j2 = x[i3] & 4294967295L;
            long j3 = j2 * j2;
            zz[i - 1] = (i2 << 31) | ((int) (j3 >>> 33));
            zz[i - 2] = (int) (j3 >>> 1);
            i -= 2;
            i2 = (int) j3;
            if (i4 <= 0) {
                break;
            }
            i3 = i4;
        }
        long j4 = j * j;
        // x[0]² is kept unshifted at zz[0]. Its bit 32 is put back into bit 0 of zz[1] below,
        // because the shift-left step would otherwise lose it.
        zz[0] = (int) j4;
        long j5 = x[1] & 4294967295L;
        long j6 = zz[2] & 4294967295L;
        long j7 = ((i2 << 31) & 4294967295L) | (j4 >>> 33);
        long j8 = (j5 * j) + j7;
        zz[1] = (((int) (j4 >>> 32)) & 1) | (((int) j8) << 1);
        long j9 = x[2] & 4294967295L;
        long j10 = zz[3] & 4294967295L;
        long j11 = zz[4] & 4294967295L;
        long j12 = (j8 >>> 32) + j6 + (j9 * j);
        zz[2] = (((int) j12) << 1) | (((int) j8) >>> 31);
        long d = StringUtils.multiplyAdd(j9, j5, j12 >>> 32, j10);
        long j13 = j11 + (d >>> 32);
        long j14 = x[3] & 4294967295L;
        long j15 = (zz[5] & 4294967295L) + (j13 >>> 32);
        long j16 = (zz[6] & 4294967295L) + (j15 >>> 32);
        long j17 = (j * j14) + (d & 4294967295L);
        zz[3] = (((int) j12) >>> 31) | (((int) j17) << 1);
        long d2 = StringUtils.multiplyAdd(j14, j5, j17 >>> 32, j13 & 4294967295L);
        long d3 = StringUtils.multiplyAdd(j14, j9, d2 >>> 32, j15 & 4294967295L);
        long j18 = j16 + (d3 >>> 32);
        zz[4] = ((int) j17 >>> 31) | (((int) d2) << 1);
        zz[5] = ((int) d2) >>> 31 | (((int) d3) << 1);
        zz[6] = ((int) d3) >>> 31 | (((int) j18) << 1);
        // The final carry joins the top word before the closing one-bit shift, so the result fills
        // all 256 bits exactly.
        zz[7] = ((int) j18) >>> 31 | (((((int) (j18 >>> 32)) + zz[7]) << 1));
    }

    /**
     * Computes z = x − y over four words and returns the final borrow as 0 or -1. The arithmetic
     * right shift of each signed difference carries the borrow into the next word. For example, x
     * = 0 and y = 1 leaves every word of z at 0xFFFFFFFF and returns -1. z may be the same array
     * as x or y, because each word is read before it is written.
     */
    public static int subtract(int[] x, int[] y, int[] z) {
        long j = (x[0] & 4294967295L) - (y[0] & 4294967295L);
        z[0] = (int) j;
        long j2 = j >> 32;
        long j3 = (x[1] & 4294967295L) - (y[1] & 4294967295L) + j2;
        z[1] = (int) j3;
        long j4 = (x[2] & 4294967295L) - (y[2] & 4294967295L);
        long j5 = j4 + (j3 >> 32);
        z[2] = (int) j5;
        long j6 = (x[3] & 4294967295L) - (y[3] & 4294967295L);
        long j7 = j6 + (j5 >> 32);
        z[3] = (int) j7;
        return (int) (j7 >> 32);
    }

    /**
     * Adds x and y into z, where z's previous contents are also summed, so the result is z + x +
     * y. The return value is the carry out of the top word, which can be 0, 1 or 2. For example,
     * three all-ones values give a top-word sum of 3·(2³²−1) plus a carry of 2, which shifts down
     * to 2.
     */
    public static int add(int[] x, int[] y, int[] z) {
        long j = ((y[0] & 4294967295L) + (x[0] & 4294967295L)) + (z[0] & 4294967295L);
        z[0] = (int) j;
        long j2 = j >>> 32;
        long j3 = ((y[1] & 4294967295L) + (x[1] & 4294967295L) + (z[1] & 4294967295L)) + j2;
        z[1] = (int) j3;
        long j4 = j3 >>> 32;
        long j5 = ((y[2] & 4294967295L) + (x[2] & 4294967295L) + (z[2] & 4294967295L)) + j4;
        z[2] = (int) j5;
        long j6 = j5 >>> 32;
        long j7 = ((y[3] & 4294967295L) + (x[3] & 4294967295L) + (z[3] & 4294967295L)) + j6;
        z[3] = (int) j7;
        return (int) (j7 >>> 32);
    }

    /**
     * Formats each byte as two hex digits after masking it to 0–255 and upper-cases the whole
     * string. So {-1, 10} becomes "FF0A", and an empty array gives an empty string.
     */
    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", Integer.valueOf(b & 255)));
        }
        return sb.toString().toUpperCase();
    }

    /**
     * Copies the four words of source into target starting at offset. It throws
     * ArrayIndexOutOfBoundsException if target has fewer than offset + 4 slots.
     */
    public static void copyIntsAt(int offset, int[] source, int[] target) {
        target[offset] = source[0];
        target[offset + 1] = source[1];
        target[offset + 2] = source[2];
        target[offset + 3] = source[3];
    }

    /**
     * Same pattern as copyIntsAt, for two longs.
     */
    public static void copyTwoLongsAt(int offset, long[] source, long[] target) {
        target[offset] = source[0];
        target[offset + 1] = source[1];
    }

    /**
     * Same pattern as copyIntsAt, for five longs.
     */
    public static void copyFiveLongsAt(int offset, long[] source, long[] target) {
        target[offset] = source[0];
        target[offset + 1] = source[1];
        target[offset + 2] = source[2];
        target[offset + 3] = source[3];
        target[offset + 4] = source[4];
    }

    /**
     * Picks the encoding by the key's runtime type, and the first instanceof test that matches
     * wins. Most branches pair an algorithm identifier with the key bytes wrapped as the key
     * value. The two parameter-record branches write a version integer and the parameters to an
     * ASN.1 stream first. Any type not listed, null included, falls through to the IOException at
     * the end.
     */
    public static KeyEncoding createKeyInfo(AsymmetricKey asymmetricKey) throws IOException {
        if (asymmetricKey instanceof PublicKeyInfo) {
            PublicKeyInfo publicKeyInfo = (PublicKeyInfo) asymmetricKey;
            AlgorithmIdentifier algorithmIdentifier = KeyNames.toAlgorithmIdentifier(publicKeyInfo.parameters);
            return new KeyEncoding(algorithmIdentifier, ByteArrayUtils.wrap(publicKeyInfo.keyData));
        }
        if (asymmetricKey instanceof PlainMessage) {
            PlainMessage plainMessage = (PlainMessage) asymmetricKey;
            AlgorithmIdentifier algorithmIdentifier = new AlgorithmIdentifier(KeyOids.PLAIN_MESSAGE, new CancelHandler(KeyNames.plainOid((String) plainMessage.name)));
            return new KeyEncoding(algorithmIdentifier, ByteArrayUtils.wrap(plainMessage.data));
        }
        if (asymmetricKey instanceof SecretKeyInfo) {
            SecretKeyInfo secretKeyInfo = (SecretKeyInfo) asymmetricKey;
            AlgorithmIdentifier algorithmIdentifier = new AlgorithmIdentifier(KeyOids.SECRET_KEY_INFO);
            return new KeyEncoding(algorithmIdentifier, ByteArrayUtils.wrap(secretKeyInfo.keyData));
        }
        if (asymmetricKey instanceof SimpleKeyParams) {
            SimpleKeyParams simpleKeyParams = (SimpleKeyParams) asymmetricKey;
            // The stream's bytes become the key value under the EC public key identifier. The
            // version written is always 1 here, while the VersionedKeyParams branch below takes
            // the version from the key.
            Asn1OutputStream asn1OutputStream = new Asn1OutputStream(1);
            asn1OutputStream.writeInt(1);
            asn1OutputStream.writeEncoded(simpleKeyParams);
            byte[] byteArray = asn1OutputStream.buffer.toByteArray();
            AlgorithmIdentifier algorithmIdentifier2 = new AlgorithmIdentifier(AlgorithmOids.EC_PUBLIC_KEY);
            return new KeyEncoding(algorithmIdentifier2, new BerByteSource(byteArray));
        }
        if (asymmetricKey instanceof VersionedKeyParams) {
            VersionedKeyParams versionedKeyParams = (VersionedKeyParams) asymmetricKey;
            Asn1OutputStream asn1OutputStream2 = new Asn1OutputStream(1);
            asn1OutputStream2.writeInt(versionedKeyParams.version);
            asn1OutputStream2.writeEncoded(versionedKeyParams.content);
            byte[] byteArray2 = asn1OutputStream2.buffer.toByteArray();
            AlgorithmIdentifier algorithmIdentifier3 = new AlgorithmIdentifier(AlgorithmOids.EC_PUBLIC_KEY);
            return new KeyEncoding(algorithmIdentifier3, new BerByteSource(byteArray2));
        }
        if (asymmetricKey instanceof ConnectionTask) {
            ConnectionTask connectionTask = (ConnectionTask) asymmetricKey;
            byte[] p = LogWriter.cloneBytes(connectionTask.seed);
            byte[] p2 = LogWriter.cloneBytes(connectionTask.root);
            byte[] encoded = connectionTask.getEncoded();
            int length = p.length;
            // If the full encoding is longer than seed plus root together, it carries extra
            // material. In that case the whole encoding is used under the alternate identifier;
            // otherwise only the seed and root are stored with size and name parameters.
            if (encoded.length > length + p2.length) {
                return new KeyEncoding(new AlgorithmIdentifier(DrasaNia.rainbowOid), new BerByteSource(encoded));
            }
            return new KeyEncoding(new AlgorithmIdentifier(KeyOids.CONNECTION_TASK, new KeyAlgParams(connectionTask.parameters.size, KeyNames.nameOid((String) connectionTask.name))), new DsaSignatureValue(p, p2));
        }
        if (asymmetricKey instanceof ScanResultConsumerHost) {
            ScanResultConsumerHost scanResultConsumerHost = (ScanResultConsumerHost) asymmetricKey;
            byte[] bArr = scanResultConsumerHost.root;
            byte[] bArr2 = scanResultConsumerHost.seed;
            byte[] encoded = scanResultConsumerHost.encode();
            // Same length test as the ConnectionTask branch. Here the parameter record also
            // carries the parameter set's depth alongside its size.
            if (encoded.length > LogWriter.cloneBytes(bArr2).length + LogWriter.cloneBytes(bArr).length) {
                return new KeyEncoding(new AlgorithmIdentifier(DrasaNia.rainbowParamsOid), new BerByteSource(encoded));
            }
            KeyParameterSet parameterSet = scanResultConsumerHost.parameters;
            return new KeyEncoding(new AlgorithmIdentifier(KeyOids.SCAN_RESULT_CONSUMER_HOST, new EcKeyAlgParams(parameterSet.size, parameterSet.depth, KeyNames.nameOid((String) scanResultConsumerHost.name))), new EcSignatureValue(LogWriter.cloneBytes(bArr2), LogWriter.cloneBytes(bArr)));
        }
        if (!(asymmetricKey instanceof SpecKeyInfo)) {
            throw new IOException("key parameters not recognized");
        }
        SpecKeyInfo specKeyInfo = (SpecKeyInfo) asymmetricKey;
        SpecParams specParams = new SpecParams(specKeyInfo.first, specKeyInfo.second, specKeyInfo.third, KeyNames.specOid((String) specKeyInfo.name));
        return new KeyEncoding(new AlgorithmIdentifier(KeyOids.SPEC_KEY_INFO), specParams);
    }

    /**
     * Shifts a 16-byte block left by one bit as a single big-endian number. Each byte takes the
     * top bit of the byte after it, and the top bit of block[0] falls off. If that bit was set,
     * 135 is XORed into the last byte. For example, block[15] = 1 with everything else zero gives
     * result[15] = 2.
     */
    public static byte[] gfDouble(byte[] block) {
        if (block.length == 16) {
            byte[] result = new byte[16];
            for (int i = 0; i < 16; i++) {
                byte b = (byte) ((block[i] << 1) & 254);
                result[i] = b;
                if (i < 15) {
                    result[i] = (byte) ((b | ((block[i + 1] >> 7) & 1)) & 255);
                }
            }
            // block[0] >> 7 on a signed byte is 0 or -1, so the mask yields either 0 or exactly
            // 135 without a branch.
            result[15] = (byte) (result[15] ^ ((block[0] >> 7) & 135));
            return result;
        }
        // Any length other than 16 is rejected, including an empty array.
        throw new IllegalArgumentException("value must be a block.");
    }

    /**
     * Builds an SSH-style public key blob of three length-prefixed fields: the key type
     * "ecdsa-sha2-" plus the curve name, the curve name again, and the point in uncompressed form.
     * The name comes from the curve's OID when the parameters are a NamedCurveKey. Otherwise it
     * comes from a reverse lookup of the curve object. If no name is found,
     * IllegalArgumentException is thrown.
     */
    public static byte[] encodeEcdsaPublicKey(ConnectionListenHelper connectionListenHelper) {
        Asn1OutputStream asn1OutputStream = new Asn1OutputStream(0);
        SessionConfig sessionConfig = (SessionConfig) connectionListenHelper.parameters;
        Map map = CurveOids.oidNames;
        String str = sessionConfig instanceof NamedCurveKey ? (String) CurveOids.oidNames.get(((NamedCurveKey) sessionConfig).oid) : (String) CurveOids.genericNames.get(CurveOids.oidByParams.get(sessionConfig.curve));
        if (str != null) {
            asn1OutputStream.writeLengthPrefixed(Strings.encode("ecdsa-sha2-".concat(str)));
            asn1OutputStream.writeLengthPrefixed(Strings.encode(str));
            asn1OutputStream.writeLengthPrefixed(connectionListenHelper.point.getEncoded(false));
            return asn1OutputStream.buffer.toByteArray();
        }
        throw new IllegalArgumentException("unable to derive ssh curve name for ".concat(sessionConfig.curve.getClass().getName()));
    }

    /**
     * Compares every element without stopping at the first difference, accumulating the result
     * with &=. The time spent depends on the length, not on where the arrays differ. Arrays of
     * different lengths return false at once.
     */
    public static boolean intArraysEqual(int[] first, int[] second) {
        if (first.length != second.length) {
            return false;
        }
        boolean z = true;
        for (int index = first.length - 1; index >= 0; index--) {
            z &= first[index] == second[index];
        }
        return z;
    }

    /**
     * Volatile so that a thread seeing a non-null value in the unsynchronized check in getInstance
     * also sees the fully built handler.
     */
    public static volatile EventHandler instance = null;

    /**
     * Creates the singleton once with double-checked locking. Type 0 builds a local handler and
     * types 2 or 3 build a shared one. Any other type creates nothing and returns null while no
     * handler exists. After the first creation, later calls return the same instance and ignore
     * all three arguments.
     */
    public static EventHandler getInstance(Context context, int i, final EventConfig setupConfig) {
        if (instance == null) {
            synchronized (CryptoUtils.class) {
                if (instance == null) {
                    if (i != 0) {
                        if (i == 2 || i == 3) {
                            instance = new SharedEventHandler(context, setupConfig);
                        }
                    } else {
                        instance = new LocalEventHandler(context, setupConfig);
                    }
                }
            }
        }
        return instance;
    }

    /**
     * Maps an exact, case-sensitive digest name to its algorithm identifier. Only SHA-1 carries an
     * explicit ASN.1 NULL parameter; the SHA-2 entries have no parameters. Any other name, for
     * example "sha-256", throws IllegalArgumentException.
     */
    public static AlgorithmIdentifier getDigestAlgorithmId(String str) {
        if (str.equals("SHA-1")) {
            return new AlgorithmIdentifier(Sha1Oids.SHA1, AsnNull.INSTANCE);
        }
        if (str.equals("SHA-224")) {
            return new AlgorithmIdentifier(Sha2Oids.SHA224);
        }
        if (str.equals("SHA-256")) {
            return new AlgorithmIdentifier(Sha2Oids.SHA256);
        }
        if (str.equals("SHA-384")) {
            return new AlgorithmIdentifier(Sha2Oids.SHA384);
        }
        if (str.equals("SHA-512")) {
            return new AlgorithmIdentifier(Sha2Oids.SHA512);
        }
        throw new IllegalArgumentException("unrecognised digest algorithm: ".concat(str));
    }

    /**
     * Creates a digest engine for the identifier's OID and throws for anything other than SHA-1 or
     * the four SHA-2 sizes. The SHA-1 and SHA-224 engines get their word schedule arrays (80 and
     * 64 words) assigned and are reset here before being returned. The SHA-256, 384 and 512
     * engines rely on their constructors alone. Within each family, constructor argument 0 gives
     * the shorter output and 1 the longer.
     */
    public static Digest createDigest(AlgorithmIdentifier algorithmIdentifier) {
        BerTaggedBase berTaggedBase = algorithmIdentifier.algorithm;
        if (berTaggedBase.matches(Sha1Oids.SHA1)) {
            int level = ServiceSettings.defaultLevel;
            Sha1Digest sha1Digest = new Sha1Digest();
            sha1Digest.words = new int[80];
            sha1Digest.reset();
            return sha1Digest;
        }
        if (berTaggedBase.matches(Sha2Oids.SHA224)) {
            int level = ServiceSettings.defaultLevel;
            Sha256FamilyDigest sha256Family = new Sha256FamilyDigest(0);
            sha256Family.words = new int[64];
            sha256Family.reset();
            return sha256Family;
        }
        if (berTaggedBase.matches(Sha2Oids.SHA256)) {
            int level = ServiceSettings.defaultLevel;
            return new Sha256FamilyDigest(1);
        }
        if (berTaggedBase.matches(Sha2Oids.SHA384)) {
            int level = ServiceSettings.defaultLevel;
            return new Sha512FamilyDigest(0);
        }
        if (berTaggedBase.matches(Sha2Oids.SHA512)) {
            int level = ServiceSettings.defaultLevel;
            return new Sha512FamilyDigest(1);
        }
        throw new IllegalArgumentException("unrecognised OID in digest algorithm identifier: " + berTaggedBase);
    }

    /**
     * Reads one string from the given package's manifest metadata; 128 is
     * PackageManager.GET_META_DATA. A missing package is reported and yields null, as do absent
     * metadata or an absent key.
     */
    public static String getMetaDataString(Context context, String packageName, String key) {
        Bundle bundle;
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 128);
        } catch (PackageManager.NameNotFoundException e) {
            ErrorReporter.logException(e);
        }
        if (applicationInfo != null) {
            bundle = applicationInfo.metaData;
        } else {
            bundle = null;
        }
        return bundle != null ? bundle.getString(key) : null;
    }

    /**
     * Compares two four-word unsigned values from the most significant word (index 3) down, and
     * returns true when they are equal. Flipping the sign bit turns signed int comparison into
     * unsigned order. For example, 0xFFFFFFFF versus 1 compares as 0x7FFFFFFF against 0x80000001
     * signed, so x is greater.
     */
    public static boolean isGreaterOrEqualUnsigned(int[] x, int[] y) {
        for (int i = 3; i >= 0; i--) {
            int i2 = x[i] ^ Integer.MIN_VALUE;
            int i3 = y[i] ^ Integer.MIN_VALUE;
            if (i2 >= i3) {
                if (i2 > i3) {
                    return true;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true for API level 31 and above. Below that, it returns true only on a pre-release
     * build whose codename is not "REL" and sorts at or after "S".
     */
    public static boolean isAndroidSOrLater() {
        if (Build.VERSION.SDK_INT < 31) {
            String str = Build.VERSION.CODENAME;
            if ("REL".equals(str) || str.compareTo("S") < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * True only when word 0 is 1 and words 1–3 are zero.
     */
    public static boolean isOne(int[] x) {
        if (x[0] != 1) {
            return false;
        }
        for (int i = 1; i < 4; i++) {
            if (x[i] != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Caches the lookup in isSupportStandAlone; null means not yet looked up. Access is not
     * synchronized, so two threads may both perform the lookup, and both store the same result.
     */
    public static Boolean supportStandAloneCache = null;

    /**
     * Returns the cached flag when present. Otherwise it reads the boolean metadata key
     * "SupportStandAlone" from a fixed package, defaulting to false when the package or key is
     * absent. That result, including a false caused by a lookup failure, is cached for the life of
     * the process.
     */
    public static boolean isSupportStandAlone(Context context) {
        Boolean bool = supportStandAloneCache;
        if (bool != null) {
            return bool.equals(Boolean.TRUE);
        }
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo("com.osp.app.signin", 128);
        } catch (PackageManager.NameNotFoundException e) {
            ErrorReporter.logException(e);
        }
        boolean z = false;
        if (applicationInfo != null) {
            Bundle bundle = applicationInfo.metaData;
            if (bundle != null) {
                z = bundle.getBoolean("SupportStandAlone", false);
            }
        }
        ErrorReporter.log("CommonUtils", "getSupportStandAloneFromMetaData : " + z);
        supportStandAloneCache = Boolean.valueOf(z);
        return z;
    }

    /**
     * True only when all four words are zero.
     */
    public static boolean isZero(int[] x) {
        for (int i = 0; i < 4; i++) {
            if (x[i] != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Multiplies two four-word unsigned values into an eight-word product with schoolbook rows.
     * Row 0, x[0]·y, writes zz[0..4] outright. Each later row i adds x[i]·y into zz[i..i+3] and
     * stores its last carry into zz[i+4]. That slot has not been written yet, so assigning instead
     * of adding is correct. zz must have length 8 and must not alias x or y.
     */
    public static void multiply(int[] x, int[] y, int[] zz) {
        int i2 = 1;
        long j = y[0] & 4294967295L;
        long j2 = y[1] & 4294967295L;
        long j3 = y[2] & 4294967295L;
        long j4 = y[3] & 4294967295L;
        long j5 = x[0] & 4294967295L;
        long j6 = j5 * j;
        zz[0] = (int) j6;
        long j7 = (j6 >>> 32) + (j5 * j2);
        zz[1] = (int) j7;
        long j8 = (j7 >>> 32) + (j5 * j3);
        zz[2] = (int) j8;
        long j9 = (j8 >>> 32) + (j5 * j4);
        zz[3] = (int) j9;
        zz[4] = (int) (j9 >>> 32);
        while (i2 < 4) {
            long j10 = x[i2] & 4294967295L;
            long j11 = (zz[i2] & 4294967295L) + (j10 * j);
            zz[i2] = (int) j11;
            int i3 = i2 + 1;
            long j12 = (j11 >>> 32) + (zz[i3] & 4294967295L) + (j10 * j2);
            zz[i3] = (int) j12;
            int i4 = i2 + 2;
            long j13 = (j12 >>> 32) + (zz[i4] & 4294967295L) + (j10 * j3);
            zz[i4] = (int) j13;
            int i5 = i2 + 3;
            long j14 = (j13 >>> 32) + (zz[i5] & 4294967295L) + (j10 * j4);
            zz[i5] = (int) j14;
            // The loop counter moves forward by one row. The +4 only forms the index of the carry
            // slot before i2 is reset to i3, which is i2 + 1.
            i2 += 4;
            zz[i2] = (int) (j14 >>> 32);
            i2 = i3;
        }
    }

    /**
     * Turns one scan result into a Packet or null. Legacy scans have their raw record parsed, and
     * extended scans have their manufacturer data parsed. Malformed headers throw
     * IllegalArgumentException, while recognised-but-unsupported contents return null and are
     * logged. The EMPTY sentinel returns null at once. The scan's timestamp is copied onto any
     * packet produced.
     */
    public static Packet parseAdvertisement(ScanResultData scanResultData) {
        byte[] payload = null;
        if (scanResultData == ScanResultData.EMPTY) {
            return null;
        }
        int controlValue = 0;
        Packet packet;
        if (scanResultData.legacy) {
            String address = scanResultData.address;
            int rssi = scanResultData.rssi;
            byte[] scanRecord = scanResultData.scanRecord;
            int length = scanRecord.length;
            byte[] serviceData = null;
            byte[] nameData = null;
            int index = 0;
            // walks the length/type/value fields of the scan record
            while (true) {
                int typeIndex = index + 1;
                if (typeIndex >= length) {
                    break;
                }
                // fieldLength counts the type byte plus the data, so the data occupies dataIndex
                // to dataIndex + fieldLength − 2.
                int fieldLength = scanRecord[index] & 255;
                int dataIndex = index + 2;
                byte fieldType = scanRecord[typeIndex];
                // A length of 0 or 1 means no data; parsing stops there rather than skipping
                // ahead.
                if (fieldLength <= 1) {
                    break;
                }
                // A field that would run past the record ends the walk, so a truncated record
                // keeps only the fields before it.
                if (typeIndex + fieldLength > length) {
                    break;
                }
                // Type -1 fields whose first two data bytes match are appended to payload without
                // their header and those two bytes. For example, an existing 5-byte payload plus a
                // field of length 6 becomes 8 bytes. When a type repeats, a later service-data or
                // name field replaces the earlier one.
                if (fieldType == -1 && fieldLength >= 3 && scanRecord[dataIndex] == 117 && scanRecord[index + 3] == 0) {
                    if (payload != null) {
                        byte[] merged = new byte[payload.length + fieldLength - 3];
                        System.arraycopy(payload, 0, merged, 0, payload.length);
                        index += 4;
                        System.arraycopy(scanRecord, index, merged, payload.length, fieldLength - 3);
                        payload = merged;
                    } else {
                        index += 4;
                        payload = Arrays.copyOfRange(scanRecord, index, dataIndex + fieldLength - 1);
                    }
                } else if (fieldType == 22) {
                    serviceData = Arrays.copyOfRange(scanRecord, dataIndex, dataIndex + fieldLength - 1);
                } else if (fieldType == 9 || fieldType == 8) {
                    nameData = Arrays.copyOfRange(scanRecord, dataIndex, dataIndex + fieldLength - 1);
                }
                // The next field starts at dataIndex + fieldLength − 1, that is, one length byte
                // plus fieldLength bytes after the current start. A field at 0 with length 3 puts
                // the next one at 4. The index change made inside the type -1 branch does not
                // affect this.
                fieldLength--;
                index = fieldLength + dataIndex;
            }
            parse:
            {
                if (payload != null) {
                    byte packetInfo = TlvEncoder.ADV_PACKET_INFO.readByte(payload);
                    // Any packetInfo with one of its top three bits set is rejected, and the whole
                    // scan record goes into the message.
                    if ((packetInfo & 224) != 0) {
                        throw new IllegalArgumentException("Unknown packetInfo ".concat(StringUtil.toHex(scanRecord)));
                    }
                    if (PacketType.SIMPLE.matches(packetInfo)) {
                        byte serviceId = TlvEncoder.ADV_SERVICE_ID.readByte(payload);
                        TlvEncoder tlvEncoder = TlvEncoder.ADV_CONTROL_VERSION;
                        byte[] deviceId = new byte[6];
                        // Bytes 3..6 of the payload fill the low four bytes of the six-byte device
                        // id. The first two stay zero unless the command branch below copies a
                        // prefix in.
                        System.arraycopy(payload, 3, deviceId, 2, 4);
                        if (serviceId != 1) {
                            if (serviceId == 19) {
                                packet = new Packet(DiscoverySessionManager.SIMPLE_IDENTITY_0x13, deviceId, address, packetInfo, payload, rssi);
                                packet.accountId = TlvEncoder.SIMPLE_ACCOUNT_ID.readBytes(payload);
                                packet.setFlags(TlvEncoder.SIMPLE_IDENTITY_FLAGS.readBytes(payload));
                                packet.responseData = TlvEncoder.SIMPLE_IDENTITY_DATA.readBytes(payload);
                            } else {
                                packet = null;
                            }
                        } else {
                            DiscoverySessionManager type;
                            if (PacketType.COMMAND.matches(packetInfo)) {
                                type = DiscoverySessionManager.SIMPLE_COMMAND_0x01;
                            } else if (PacketType.REQUEST.matches(packetInfo)) {
                                type = DiscoverySessionManager.SIMPLE_REQUEST_0x01;
                            } else {
                                type = DiscoverySessionManager.SIMPLE_RESPONSE_0x01;
                            }
                            short controlFlags = TlvEncoder.SIMPLE_CONTROL_FLAGS.readShort(payload);
                            // Branches on the ordinal of the type chosen above. Only ordinals 2, 4
                            // and 9 produce a packet; any other ordinal returns null.
                            int ordinal = type.ordinal();
                            if (ordinal == 2) {
                                packet = new Packet(type, deviceId, address, packetInfo, payload, rssi);
                                packet.status = TlvEncoder.SIMPLE_STATUS.readByte(payload);
                                packet.controlFlags = controlFlags;
                                packet.setFlags(TlvEncoder.SIMPLE_FLAGS.readBytes(payload));
                                packet.accountId = TlvEncoder.SIMPLE_ACCOUNT_ID.readBytes(payload);
                                if ((controlFlags & 512) != 0) {
                                    packet.optionalData = TlvEncoder.SIMPLE_OPTIONAL_DATA.readBytes(payload);
                                }
                                if ((controlFlags & 2048) != 0) {
                                    packet.optionalByte = TlvEncoder.SIMPLE_OPTIONAL_BYTE.readByte(payload);
                                }
                                TlvEncoder extraDataField = TlvEncoder.SIMPLE_EXTRA_DATA;
                                // The trailing field is read only when the payload reaches at
                                // least two bytes past its offset, so shorter payloads leave
                                // extraData unset.
                                if (payload.length >= extraDataField.offset + 2) {
                                    packet.extraData = extraDataField.readBytes(payload);
                                }
                            } else if (ordinal == 4) {
                                packet = new Packet(type, deviceId, address, packetInfo, payload, rssi);
                                packet.status = TlvEncoder.SIMPLE_STATUS.readByte(payload);
                                packet.controlFlags = controlFlags;
                                packet.deviceType = TlvEncoder.SIMPLE_DEVICE_TYPE.readByte(payload);
                                packet.subType = TlvEncoder.SIMPLE_SUB_TYPE.readByte(payload);
                                TlvEncoder hashDataField = TlvEncoder.SIMPLE_HASH_DATA;
                                if (payload.length >= hashDataField.offset + 4) {
                                    packet.hashData = hashDataField.readBytes(payload);
                                }
                            } else if (ordinal == 9) {
                                byte mode = TlvEncoder.SIMPLE_MODE.readByte(payload);
                                byte commandId = TlvEncoder.SIMPLE_COMMAND_ID.readByte(payload);
                                byte[] commandData;
                                byte[] commandExtra;
                                byte status;
                                // commandId selects the field layout: below 40, 40–59, 60–69, and
                                // 70 or above, which yields null. Because the byte is signed,
                                // values above 127 read as negative and take the first layout. A
                                // payload of 23 bytes or more carries the longer command data and
                                // a status byte; shorter ones get status 0.
                                if (commandId < 40) {
                                    commandData = payload.length >= 23 ? TlvEncoder.SIMPLE_COMMAND_DATA.readBytes(payload) : TlvEncoder.SIMPLE_COMMAND_DATA_SHORT.readBytes(payload);
                                    commandExtra = TlvEncoder.SIMPLE_COMMAND_EXTRA.readBytes(payload);
                                    if (payload.length >= 23) {
                                        status = TlvEncoder.SIMPLE_COMMAND_STATUS.readByte(payload);
                                    } else {
                                        status = 0;
                                    }
                                } else if (commandId < 60) {
                                    commandData = TlvEncoder.SIMPLE_COMMAND_DATA_ALT.readBytes(payload);
                                    commandExtra = TlvEncoder.SIMPLE_COMMAND_EXTRA_ALT.readBytes(payload);
                                    status = 0;
                                } else {
                                    if (commandId >= 70) {
                                        packet = null;
                                        break parse;
                                    }
                                    commandData = TlvEncoder.SIMPLE_COMMAND_DATA.readBytes(payload);
                                    commandExtra = new byte[3];
                                    if (payload.length >= 23) {
                                        status = TlvEncoder.SIMPLE_COMMAND_STATUS.readByte(payload);
                                    } else {
                                        status = 0;
                                    }
                                }
                                // Either of the two low status bits means the payload carries a
                                // two-byte id prefix, which fills the first two bytes of the
                                // device id.
                                if ((status & 3) != 0) {
                                    System.arraycopy(TlvEncoder.SIMPLE_ID_PREFIX.readBytes(payload), 0, deviceId, 0, 2);
                                }
                                packet = new Packet(type, deviceId, address, packetInfo, payload, rssi);
                                packet.status = status;
                                packet.controlFlags = controlFlags;
                                // byte 10, which picks the layout, is the command type (read as mode)
                                packet.mode = commandId;
                                packet.commandId = mode;
                                packet.commandData = commandData;
                                packet.commandExtra = commandExtra;
                            } else {
                                packet = null;
                            }
                        }
                    } else {
                        byte serviceId = TlvEncoder.ADV_SERVICE_ID.readByte(payload);
                        if (serviceId == 1) {
                            short controlFlags = TlvEncoder.CONTROL_FLAGS.readShort(payload);
                            // Service 1 advertisements in this format must have control flag bit
                            // 64 set, otherwise they are rejected with the payload and address in
                            // the message.
                            if ((controlFlags & 64) == 0) {
                                throw new IllegalArgumentException("Not a QUICK_SHARE ADV " + StringUtil.toHex(payload) + ", " + address);
                            }
                            DiscoverySessionManager type = PacketType.REQUEST.matches(packetInfo) ? DiscoverySessionManager.REQUEST_0x01
                                    : PacketType.COMMAND.matches(packetInfo) ? DiscoverySessionManager.COMMAND : DiscoverySessionManager.UNKNOWN;
                            byte[] deviceId = TlvEncoder.DEVICE_ID.readBytes(payload);
                            packet = new Packet(type, deviceId, address, packetInfo, payload, rssi);
                            packet.status = TlvEncoder.STATUS.readByte(payload);
                            packet.controlFlags = controlFlags;
                            // Reads further fields according to the packet's platform ordinal.
                            // Ordinal 1 reads the optional fields and account id, ordinal 8 reads
                            // the command fields, and any other ordinal keeps only the common
                            // fields.
                            int ordinal = packet.platform.ordinal();
                            if (ordinal != 1) {
                                if (ordinal == 8) {
                                    byte mode = TlvEncoder.MODE.readByte(payload);
                                    byte commandId = TlvEncoder.COMMAND_ID.readByte(payload);
                                    byte[] commandData = TlvEncoder.COMMAND_DATA.readBytes(payload);
                                    byte[] commandExtra = TlvEncoder.COMMAND_EXTRA.readBytes(payload);
                                    packet.mode = mode;
                                    packet.commandId = commandId;
                                    packet.commandData = commandData;
                                    packet.commandExtra = commandExtra;
                                }
                            } else {
                                if ((controlFlags & 512) != 0) {
                                    packet.optionalData = TlvEncoder.OPTIONAL_DATA.readBytes(payload);
                                }
                                if ((controlFlags & 2048) != 0) {
                                    packet.optionalByte = TlvEncoder.OPTIONAL_BYTE.readByte(payload);
                                }
                                byte[] upper = TlvEncoder.ADV_ACCOUNT_ID_UPPER.readBytes(payload);
                                byte[] lower = TlvEncoder.ADV_ACCOUNT_ID_LOWER.readBytes(payload);
                                // The account id is the upper part followed by the lower part,
                                // stored contiguously.
                                byte[] accountId = new byte[upper.length + lower.length];
                                System.arraycopy(upper, 0, accountId, 0, upper.length);
                                System.arraycopy(lower, 0, accountId, upper.length, lower.length);
                                packet.accountId = accountId;
                                packet.extraData = TlvEncoder.EXTRA_DATA.readBytes(payload);
                            }
                        } else if (serviceId == 19) {
                            byte responseInfo = TlvEncoder.RESPONSE_INFO.readByte(payload);
                            // Service 19 responses must have bit 1 of RESPONSE_INFO set. Bit 16
                            // selects the newer layout with its own id field, and within that
                            // layout bit 32 adds flags and moves the tail field.
                            if ((responseInfo & 1) == 0) {
                                throw new IllegalArgumentException("Invalid RESPONSE_INFO " + StringUtil.toHex(payload) + ", " + address);
                            }
                            if ((responseInfo & 16) != 0) {
                                byte[] deviceId = TlvEncoder.RESPONSE_ID.readBytes(payload);
                                packet = new Packet(DiscoverySessionManager.RESPONSE_0x13, deviceId, address, packetInfo, payload, rssi);
                                byte[] tail;
                                if ((responseInfo & 32) != 0) {
                                    packet.setFlags(TlvEncoder.RESPONSE_FLAGS.readBytes(payload));
                                    tail = TlvEncoder.RESPONSE_TAIL.readBytes(payload);
                                } else {
                                    tail = TlvEncoder.RESPONSE_TAIL_ALT.readBytes(payload);
                                }
                                packet.accountId = TlvEncoder.RESPONSE_ACCOUNT_ID.readBytes(payload);
                                packet.capabilities = TlvEncoder.RESPONSE_BYTE.readByte(payload);
                                byte[] head = TlvEncoder.RESPONSE_HEAD.readBytes(payload);
                                // responseData is head followed by tail. For example, a 4-byte
                                // head and 2-byte tail give 6 bytes.
                                byte[] responseData = new byte[head.length + tail.length];
                                System.arraycopy(head, 0, responseData, 0, head.length);
                                System.arraycopy(tail, 0, responseData, head.length, tail.length);
                                packet.responseData = responseData;
                            } else {
                                short controlFlags = TlvEncoder.CONTROL_FLAGS.readShort(payload);
                                byte[] deviceId = TlvEncoder.DEVICE_ID.readBytes(payload);
                                packet = new Packet(DiscoverySessionManager.LEGACY_RESPONSE_0x13, deviceId, address, packetInfo, payload, rssi);
                                packet.status = TlvEncoder.STATUS.readByte(payload);
                                packet.capabilities = TlvEncoder.EXTRA_STATUS.readByte(payload);
                                packet.controlFlags = controlFlags;
                                packet.hashData = TlvEncoder.HASH_DATA.readBytes(payload);
                                packet.info = TlvEncoder.INFO.readShort(payload);
                                byte[] priorityData = TlvEncoder.PRIORITY_DATA.readBytes(payload);
                                packet.priority = DecodedText.decode(ResponseType.LEGACY_RESPONSE, priorityData);
                                packet.subType = TlvEncoder.SUB_TYPE.readByte(payload);
                                packet.deviceType = TlvEncoder.DEVICE_TYPE.readByte(payload);
                                if ((controlFlags & 256) != 0) {
                                    TlvEncoder tlvEncoder2 = TlvEncoder.ADV_CONTROL_VERSION;
                                    ValueType valueType = ValueType.BYTE;
                                    // three big-endian bytes starting at offset 3
                                    if (6 <= payload.length) {
                                        // Builds the value big-endian from payload[3..5]. For
                                        // example, 0x01 0x02 0x03 gives 66051. With a payload
                                        // shorter than 6 bytes, controlValue stays 0.
                                        int value = 0;
                                        for (; controlValue < 3; controlValue++) {
                                            value = value << 8 | payload[3 + controlValue] & 255;
                                        }
                                        controlValue = value;
                                    }
                                    packet.controlValue = controlValue;
                                }
                            }
                        } else {
                            packet = null;
                        }
                    }
                } else {
                    packet = null;
                    // With no type -1 payload, a packet is produced only when both service data of
                    // at least 6 bytes and a name field were seen. Bytes 2..5 of the service data
                    // fill the low four bytes of the device id, and packetInfo is set to 0.
                    if (serviceData != null && nameData != null && serviceData.length >= 6) {
                        DiscoverySessionManager discoverySessionManager3 = DiscoverySessionManager.GATT_PRESENCE;
                        TlvEncoder tlvEncoder3 = TlvEncoder.ADV_CONTROL_VERSION;
                        byte[] deviceId = new byte[6];
                        System.arraycopy(serviceData, 2, deviceId, 2, 4);
                        packet = new Packet(discoverySessionManager3, deviceId, address, (byte) 0, nameData, rssi);
                        packet.priority = DecodedText.decode(ResponseType.GATT_PRESENCE, nameData);
                    }
                }
            }
            if (packet == null) {
                AppLog.log("BlePacketParser", "parseLegacy", "unknown " + StringUtil.toHex(payload) + ", " + address);
            }
        } else {
            byte[] parameter = null;
            packet = null;
            String address = scanResultData.address;
            int rssi = scanResultData.rssi;
            byte[] manufacturerData = scanResultData.manufacturerData;
            // Extended scans without manufacturer data return null without logging. Data shorter
            // than 11 bytes, or with a top packetInfo bit set, throws.
            if (manufacturerData != null) {
                TlvEncoder packetInfoField = TlvEncoder.ADV_PACKET_INFO;
                if ((packetInfoField.readByte(manufacturerData) & 224) != 0 || manufacturerData.length < 11) {
                    throw new IllegalArgumentException("Invalid Ext ".concat(StringUtil.toHex(manufacturerData)));
                }
                byte serviceId = TlvEncoder.ADV_SERVICE_ID.readByte(manufacturerData);
                byte packetInfo = packetInfoField.readByte(manufacturerData);
                if (serviceId != 1) {
                    if (serviceId == 19 && !PacketType.COMMAND.matches(packetInfo) && !PacketType.REQUEST.matches(packetInfo)) {
                        short extFlags = TlvEncoder.EXT_FLAGS.readShort(manufacturerData);
                        TlvEncoder deviceIdField = TlvEncoder.EXT_DEVICE_ID;
                        // The body fields are read from the decoded buffer rather than the raw
                        // data. Each element after the fixed fields is handed to a dispatcher that
                        // fills the packet.
                        byte[] body = PacketCodec.decode(deviceIdField.offset, extFlags, manufacturerData);
                        byte[] deviceId = deviceIdField.readBytes(body);
                        packet = new Packet(DiscoverySessionManager.EXT_RESPONSE, deviceId, address, packetInfo, manufacturerData, rssi);
                        packet.status = TlvEncoder.EXT_STATUS.readByte(body);
                        packet.controlFlags = TlvEncoder.EXT_CONTROL_FLAGS.readShort(body);
                        packet.deviceType = TlvEncoder.EXT_DEVICE_TYPE.readByte(body);
                        packet.subType = TlvEncoder.EXT_SUB_TYPE.readByte(body);
                        packet.capabilities = TlvEncoder.EXT_RESPONSE_BYTE.readByte(body);
                        packet.hashData = TlvEncoder.EXT_HASH_DATA.readBytes(body);
                        TlvReader.forEach(body, TlvEncoder.EXT_ELEMENTS.offset, new TaskDispatcher(3, packet, body));
                    }
                } else if (PacketType.COMMAND.matches(packetInfo)) {
                    short extFlags = TlvEncoder.EXT_FLAGS.readShort(manufacturerData);
                    TlvEncoder deviceIdField = TlvEncoder.EXT_DEVICE_ID;
                    byte[] body = PacketCodec.decode(deviceIdField.offset, extFlags, manufacturerData);
                    byte commandId = TlvEncoder.EXT_COMMAND_ID.readByte(body);
                    // Only command ids 71 through 79 produce a command packet; anything else
                    // leaves packet null and is logged.
                    if (commandId > 70 && commandId < 80) {
                        byte[] deviceId = deviceIdField.readBytes(body);
                        packet = new Packet(DiscoverySessionManager.EXT_COMMAND, deviceId, address, packetInfo, body, rssi);
                        packet.status = TlvEncoder.EXT_STATUS.readByte(body);
                        packet.extFlags = extFlags;
                        TlvEncoder paramLengthField = TlvEncoder.EXT_PARAM_LENGTH;
                        int paramLength = paramLengthField.readByte(body) & 255;
                        if (paramLength > 0) {
                            // The declared parameter length must fit inside the body, or the
                            // packet is rejected.
                            if (TlvEncoder.EXT_PARAM_VALUE.offset + paramLength > body.length) {
                                throw new IllegalArgumentException("Invalid Ext ".concat(StringUtil.toHex(manufacturerData)));
                            }
                            // The parameter keeps its type and length bytes in front of the value.
                            // For example, paramLength 3 gives a 5-byte array: type, 3, then the
                            // three value bytes. A length of 0 leaves commandData null.
                            parameter = new byte[paramLength + 2];
                            parameter[0] = TlvEncoder.EXT_PARAM_TYPE.readByte(body);
                            parameter[1] = paramLengthField.readByte(body);
                            System.arraycopy(body, TlvEncoder.EXT_PARAM_VALUE.offset, parameter, 2, paramLength);
                        }
                        byte mode = TlvEncoder.EXT_MODE.readByte(body);
                        byte[] commandExtra = TlvEncoder.EXT_COMMAND_EXTRA.readBytes(body);
                        // byte 11 is the command type (the full command's MODE), byte 12 the id
                        packet.mode = commandId;
                        packet.commandId = mode;
                        packet.commandData = parameter;
                        packet.commandExtra = commandExtra;
                    }
                }
                if (packet == null) {
                    AppLog.log("BlePacketParser", "parseExtended", "unknown mf=" + StringUtil.toHex(manufacturerData) + ", " + address);
                }
            }
        }
        if (packet != null) {
            packet.timestamp = scanResultData.timestamp;
        }
        return packet;
    }

    /**
     * Parses an SSH wire-format public key: a length-prefixed type string followed by
     * type-specific fields. RSA, DSA, ECDSA and Ed25519 keys are accepted, each with its own
     * validity checks, and any other type throws IllegalArgumentException. Bytes left unread after
     * the key also cause a throw.
     */
    public static AsymmetricKey decodePublicKey(byte[] encodedKey) {
        SshReader sshReader = new SshReader(encodedKey);
        String keyType = Strings.decode(sshReader.readBlock());
        AsymmetricKey key;
        if ("ssh-rsa".equals(keyType)) {
            BigInteger c = sshReader.readMpint();
            BigInteger c2 = sshReader.readMpint();
            RsaPublicKey rsaPublicKey = new RsaPublicKey(false);
            key = rsaPublicKey;
            // c is the exponent and c2 the modulus, in the order they are read. Both must be odd.
            // Unless the named system property is enabled, the modulus must also share no factor
            // with the product of small primes.
            if ((c.intValue() & 1) == 0) {
                throw new IllegalArgumentException("RSA publicExponent is even");
            }
            if ((c2.intValue() & 1) == 0) {
                throw new IllegalArgumentException("RSA modulus is even");
            }
            if (!SystemProperties.isEnabled("org.bouncycastle.rsa.allow_unsafe_mod") && !c2.gcd(RsaPublicKey.SMALL_PRIMES_PRODUCT).equals(RsaPublicKey.ONE)) {
                throw new IllegalArgumentException("RSA modulus has a small prime factor");
            }
            rsaPublicKey.modulus = c2;
            rsaPublicKey.exponent = c;
        } else if ("ssh-dss".equals(keyType)) {
            BigInteger c3 = sshReader.readMpint();
            BigInteger c4 = sshReader.readMpint();
            BigInteger g = sshReader.readMpint();
            BigInteger c5 = sshReader.readMpint();
            DsaPublicKey dsaPublicKey = new DsaPublicKey(false);
            key = dsaPublicKey;
            BigInteger lowerBound = DsaPublicKey.LOWER_BOUND;
            // Requires LOWER_BOUND ≤ y ≤ p − LOWER_BOUND and y^q mod p equal to the expected
            // residue; otherwise the key is rejected.
            if (lowerBound.compareTo(c5) > 0 || c3.subtract(lowerBound).compareTo(c5) < 0
                    || !DsaPublicKey.EXPECTED_RESIDUE.equals(c5.modPow(c4, c3))) {
                throw new IllegalArgumentException("y value does not appear to be in correct group");
            }
            dsaPublicKey.p = c3;
            dsaPublicKey.q = c4;
            dsaPublicKey.g = g;
            dsaPublicKey.y = c5;
        } else if (keyType.startsWith("ecdsa")) {
            String curveName = Strings.decode(sshReader.readBlock());
            ObjectIdentifier objectIdentifier = (ObjectIdentifier) CurveOids.oidsByName.get(curveName);
            Hashtable hashtable = CurveAliases.aliases;
            // The curve is found by name and then by OID. An unknown name or OID throws
            // IllegalStateException, as does a wrong-length Ed25519 key, while the other checks
            // throw IllegalArgumentException.
            EcParameters curveSpec = CurveRegistry.getByOid(objectIdentifier);
            if (curveSpec == null) {
                throw new IllegalStateException("unable to find curve for " + keyType + " using curve name " + curveName);
            }
            key = new ConnectionListenHelper(curveSpec.curve.decodePoint(sshReader.readBlock()), new NamedCurveKey(objectIdentifier, curveSpec));
        } else if ("ssh-ed25519".equals(keyType)) {
            byte[] d = sshReader.readBlock();
            if (d.length != 32) {
                throw new IllegalStateException("public key value of wrong length");
            }
            Ed25519PublicKey ed25519PublicKey = new Ed25519PublicKey(false);
            System.arraycopy(d, 0, ed25519PublicKey.data, 0, 32);
            key = ed25519PublicKey;
        } else {
            key = null;
        }
        if (key == null) {
            throw new IllegalArgumentException("unable to parse key");
        }
        // Every byte must be consumed, so a valid key followed by any extra bytes is refused.
        if (sshReader.position < encodedKey.length) {
            throw new IllegalArgumentException("decoded key has trailing data");
        }
        return key;
    }

    /**
     * The argument is not stored; this behaves like the no-argument constructor.
     */
    public CryptoUtils(int i) {
    }
}
