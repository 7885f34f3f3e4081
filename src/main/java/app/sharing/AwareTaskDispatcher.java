/*
 * Bundles several unrelated roles into one class, with the integer kind choosing the role and
 * three untyped slots (primary, secondary, tertiary) whose contents depend on which constructor
 * ran. The roles are an AES-based truncated MAC, a styled-attribute reader for colors, drawables
 * and fonts, and a Wi-Fi Aware helper that decodes and encodes peer network info, picks a P2P
 * frequency and sends a USD enable command. The remaining roles are a package metadata
 * feature-flag reader, scheduled delivery of results and errors, and a run() that either writes
 * one event to a log sink or sends batched setting logs and stored agreement records. Every method
 * casts the slots to the types its own constructor stored, so a method must only be called on an
 * instance built for that role.
 */
package app.sharing;

import crypto.PrefixKey;

import app.connection.SamsungAccountRepository;

import engine.EngineFactory;
import engine.KeyValidator;

import reactive.CallbackAttachable;

import app.continuity.DefaultCallbacks;
import app.continuity.FrequencySelector;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Trace;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;

import androidx.appcompat.widget.h_2;
import androidx.appcompat.widget.w;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import fontres.FontCache;
import fontres.FontFamilyNode;
import fontres.FontXmlParser;

import font.FontLoader;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

import work.WorkItem;

import stdplus.ChannelFrequency;
import app.state.ChannelInfo;
import app.state.ChannelRequest;
import app.state.ConnectionState;
import stdplus.StdPlusFeatureInfo;
import stdplus.StdPlusFlags;
import stdplus.StdPlusFullInfo;

import app.executor.DelayedTask;
import app.netutil.NetworkUtil;
import app.logging.PluginLog;
import app.util.AppLog;
import app.util.ErrorWithCode;
import app.social.PackageMeta;
import app.core.BaseKeysetHolder;
import app.core.ProfileInstallerHelper;
import app.core.AttachAction;
import app.state.StateRegistry;
import app.mde.device.AuthMethod;
import app.mde.device.Command;
import app.mde.device.DeviceType;
import app.wifi2.WifiChannelSelector;
import continuity.core.ChannelHolder;
import disposables.Disposable;
import disposables.ReferenceDisposable;
import sca.keystore.KeystoreProvider;
import sca.keystore.OwnerType;
import sca.keystore.ScaLog;
import wifi.d2d.ChannelSource;
import wifi.d2d.D2dProtocol;
import auth.UsdController;
import crypto.CipherTransform;
import app.util2.CryptoUtils;
import app.util2.Event;
import app.util2.EventSource;
import app.error.ErrorCode;
import app.bytes.ByteArrayUtils;
import app.algorithm.AlgorithmUtils;
import broadcast.BroadcastManagerImpl;
import app.sdk.account.AccountClient;
import app.text.StringUtils;
import emitters.ConnectionEmitter;
import app.task.RunnableTask;
import app.state.BooleanStateHolder;
import app.resource.ResourceReleaser;
import app.connection2.LogWriter;
import analytics.LogContext;
import agreement.AgreementCheck;
import sink.LogSink;
import sink.LogTarget;
import terms.AgreementCallback;
import terms.AgreementLog;
import serialization.DepthMode;
import usd.UsdCommand;
import usdconfig.UsdBand;
import com.google.protobuf.l_2;

/**
 * Implements four callback-style interfaces at once, so one instance can be handed to schedulers,
 * crypto callers and reactive sources. Methods cast slots without checking kind, so calling one on
 * an instance built by another constructor throws ClassCastException or NullPointerException.
 */
public final class AwareTaskDispatcher implements DelayedTask, CipherTransform, WorkItem, CallbackAttachable {
    /**
     * Set by every constructor; run() and getDelay() branch on it, and the constructors that take
     * an explicit kind also branch on it to decide how to fill the slots.
     */
    public final int kind;
    /**
     * Slot types depend on the constructor: e.g. the AES key for kind 3, a Context for kinds 6 and
     * the Context default, the FrequencySelector for kind 9, a ConcurrentHashMap for kind 1.
     */
    public Object primary;
    /**
     * Holds the first CMAC subkey for kind 3, the TypedArray for kind 6, the local
     * BroadcastManagerImpl for kind 9 and the UsdBand for kind 11, among others.
     */
    public Object secondary;
    /**
     * Holds the second CMAC subkey for kind 3, a lazily created TypedValue for kind 6, the
     * UsdController for kind 9, and the cached PackageMeta for the Context default kind.
     */
    public Object tertiary;

    /**
     * Stores the three slots as given; note the parameter order puts tertiary first, so callers
     * must pass values in that order, not in field order.
     */
    public AwareTaskDispatcher(Object tertiary, Object primary, Object secondary, int kind) {
        this.kind = kind;
        this.tertiary = tertiary;
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * Only kind 2 fills the slots; any other kind leaves all three null.
     */
    public AwareTaskDispatcher(int kind) {
        this.kind = kind;
        switch (kind) {
            case 2:
                // One BaseKeysetHolder built from the keystore provider's URI is shared by all
                // three clients, so they resolve keys from the same store.
                BaseKeysetHolder baseKeysetHolder = new BaseKeysetHolder(((KeystoreProvider) ScaLog.logger.state).getUri());
                // Runs the account setup check before any AccountClient is created.
                SamsungAccountRepository.checkSetUp();
                this.primary = new AccountClient(OwnerType.USER, baseKeysetHolder, "User");
                this.secondary = new AccountClient(OwnerType.DEVICE, baseKeysetHolder, "Device");
                this.tertiary = new AccountClient(OwnerType.UTIL, baseKeysetHolder, "Util");
                return;
            default:
                return;
        }
    }

    /**
     * Builds the attach action and state registry around the same holder and keeps the holder
     * itself in tertiary.
     */
    public AwareTaskDispatcher(ChannelHolder channelHolder) {
        this.kind = 5;
        primary = new AttachAction(channelHolder);
        secondary = new StateRegistry(channelHolder);
        tertiary = channelHolder;

    }

    /**
     * Kind 9 wires up the Wi-Fi Aware helpers around one shared D2dProtocol; every other kind
     * stores the Context plus a BooleanStateHolder for package metadata lookups.
     */
    public AwareTaskDispatcher(Context context, int kind) {
        this.kind = kind;
        switch (kind) {
            case 9:
                // Double-checked creation: the second null test inside the lock stops two threads
                // that both saw null from each creating a D2dProtocol, so only one instance is
                // ever stored in LogWriter.instance.
                if (LogWriter.instance == null) {
                    synchronized (D2dProtocol.class) {
                        if (LogWriter.instance == null) {
                            LogWriter.instance = new D2dProtocol(context);
                        }
                    }
                }
                D2dProtocol d2dProtocol = LogWriter.instance;
                // Initialized before the selector, broadcast manager and USD controller are built,
                // since they all read from this protocol object.
                d2dProtocol.initialize();
                // The selector, broadcast manager and USD controller all share the same protocol
                // instance, so state changed through one is seen by the others.
                primary = new FrequencySelector(d2dProtocol);
                new WifiChannelSelector(d2dProtocol);
                secondary = new BroadcastManagerImpl(d2dProtocol);
                tertiary = new UsdController(d2dProtocol);

                // Packs the 64-bit P2P feature word into 8 bytes with ByteBuffer's default
                // big-endian order, so array[0] is the most significant byte and array[7] the
                // least.
                long p2pFeature = d2dProtocol.getP2pFeature();
                ByteBuffer allocate = ByteBuffer.allocate(8);
                allocate.putLong(p2pFeature);
                byte[] array = allocate.array();
                DefaultCallbacks defaultCallbacks = null;
                if (array.length != 8) {
                }
                else {
                    byte byte7 = array[7];
                    byte byte6 = array[6];
                    byte byte5 = array[5];
                    byte byte4 = array[4];
                    byte byte2 = array[2];
                    defaultCallbacks = new DefaultCallbacks(16, false);
                }
                d2dProtocol.getP2pFeature();
                defaultCallbacks.getClass();

                // Converts the raw StandardPlus feature value into a StdPlusFeatureInfo.
                StdPlusFeatureInfo stdPlusFeatureInfo = AlgorithmUtils.toStdPlusFeatureInfo(d2dProtocol.getStdPlusFeature());
                d2dProtocol.getStdPlusFeature();

                stdPlusFeatureInfo.getClass();
                return;

            default:
                // For the default kind, hasFeature and getPackageMetaData rely on primary being a
                // Context; tertiary starts null and is filled lazily with the PackageMeta.
                this.secondary = new BooleanStateHolder();
                this.primary = context;
                return;
        }
    }

    /**
     * Prepares AES-CMAC state once so transform() only has to run the block chain: the key goes to
     * primary and the two derived subkeys to secondary and tertiary.
     */
    public AwareTaskDispatcher(byte[] resolvedClazz) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        this.kind = 3;
        // Rejects key lengths that AES does not accept before the key spec is built, so a bad key
        // fails here rather than on first use.
        KeyValidator.validateKeySize(resolvedClazz.length);
        SecretKeySpec secretKeySpec = new SecretKeySpec(resolvedClazz, "AES");
        this.primary = secretKeySpec;
        Cipher cipherInstance =
                (Cipher) EngineFactory.CIPHER.getInstance("AES/ECB/NoPadding");
        cipherInstance.init(Cipher.ENCRYPT_MODE, secretKeySpec);
        // Encrypts an all-zero 16-byte block and doubles the result in GF(2^128) to get the first
        // subkey; doubling that again gives the second subkey stored in tertiary.
        byte[] gfDoubledBytes = CryptoUtils.gfDouble(cipherInstance.doFinal(new byte[16]));
        this.secondary = gfDoubledBytes;
        this.tertiary = CryptoUtils.gfDouble(gfDoubledBytes);
    }
    /**
     * Wraps a TypedArray for attribute reads; the caller must call recycleAttributes once done
     * reading.
     */
    public AwareTaskDispatcher(Context context, TypedArray typedArray) {
        this.kind = 6;
        this.primary = context;
        this.secondary = typedArray;
    }
    public AwareTaskDispatcher(UsdBand usdBand, LogContext logContext, Application application) {
        // Used by run()'s default branch: the UsdBand supplies the Context and enabled state, the
        // LogContext the agreement check, and the Application the stored agreement prefs.
        this.kind = 11;
        this.secondary = usdBand;
        this.tertiary = logContext;
        this.primary = application;
    }

    /**
     * Creates an empty thread-safe map for getCachedList and keeps the given class in tertiary.
     */
    public AwareTaskDispatcher(Class resolvedClazz) {
        this.kind = 1;
        this.primary = new ConcurrentHashMap();
        this.tertiary = resolvedClazz;
    }

    /**
     * Decodes the protobuf fields into a Command and maps the numeric device type to a DeviceType.
     */
    public AwareTaskDispatcher(com.google.protobuf.ByteString textBytes, AuthMethod authMethod, int deviceTypeValue, int commandCode, int commandFlags, com.google.protobuf.ByteString dataBytes, com.google.protobuf.ByteString nameBytes)
    {
        this.kind = 8;
        Command command = new Command(commandCode, commandFlags, NetworkUtil.protoToString(textBytes), NetworkUtil.toByteArrayOrNull(dataBytes));
        this.primary = command;
        // A null or empty name becomes the empty string, so command.name is never null.
        command.name = (nameBytes == null || nameBytes.isEmpty()) ? "" : nameBytes.x();
        this.secondary = authMethod;
        this.tertiary = DeviceType.fromValue(deviceTypeValue);

    }

    /**
     * Passes 0 as the default style resource, so only the given defStyleAttr supplies theme
     * defaults.
     */
    public static AwareTaskDispatcher fromStyledAttributes(Context context, AttributeSet attributeSet, int[] attrs, int defStyleAttr) {
        return new AwareTaskDispatcher(context, context.obtainStyledAttributes(attributeSet, attrs, defStyleAttr, 0));
    }

    // AES-CMAC over the input, truncated to outputLength bytes
    @Override
    public byte[] transform(byte[] data, int outputLength) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Example with a 20-byte input: max = ceil(20/16) = 2; 32 != 20, so bytes 16..19 are
        // padded and XORed with the second subkey, the loop encrypts block 0 alone, and the padded
        // block is mixed into that state and encrypted last. An empty input gives max = 1 and a
        // last block of 0x80 followed by zeros.
        if (outputLength <= 16) {
            Cipher cipherInstance =
                    (Cipher) EngineFactory.CIPHER.getInstance("AES/ECB/NoPadding");
            cipherInstance.init(Cipher.ENCRYPT_MODE, (SecretKeySpec) this.primary);
            // Math.max keeps at least one block, so empty input still produces a tag instead of
            // skipping the final encryption.
            int max = Math.max(1, (int) Math.ceil(((double) data.length) / 16.0d));
            byte[] lastBlock;
            // A complete final block is XORed with the first subkey; a 32-byte input takes this
            // path with bytes 16..31.
            if (max * 16 == data.length) {
                lastBlock = NetworkUtil.xorBytes(data, (max - 1) * 16, (byte[]) this.secondary, 0, 16);
            } else {
                byte[] remainder = Arrays.copyOfRange(data, (max - 1) * 16, data.length);
                if (remainder.length >= 16) {
                    throw new IllegalArgumentException("x must be smaller than a block.");
                }
                // Pads the partial block to 16 bytes; -128 is the byte 0x80, the single marker bit
                // that follows the data, with the rest left zero.
                byte[] padded = Arrays.copyOf(remainder, 16);
                padded[remainder.length] = -128;
                lastBlock = NetworkUtil.xorBytesSameLength(padded, (byte[]) this.tertiary);
            }
            // The chain starts from a zero block, and each full block before the last is XORed
            // into the state and encrypted.
            byte[] state = new byte[16];
            for (int block = 0; block < max - 1; block++) {
                state = cipherInstance.doFinal(NetworkUtil.xorBytes(state, 0, data, block * 16, 16));
            }
            // The last block is XORed with the running state, encrypted, and the 16-byte result is
            // cut to outputLength, e.g. 8 keeps the first 8 bytes.
            return Arrays.copyOf(cipherInstance.doFinal(NetworkUtil.xorBytesSameLength(lastBlock, state)), outputLength);
        }
        // Requests over 16 bytes are rejected because one AES block is all the tag can provide.
        throw new InvalidAlgorithmParameterException("outputLength too large, max is 16 bytes");
    }




    @Override
    public void attachCallback(Disposable disposable) {
        ReferenceDisposable referenceDisposable = (ReferenceDisposable) this.primary;
        // getClass() here acts as a null check, throwing NullPointerException if primary is unset
        // before the release call runs.
        referenceDisposable.getClass();
        // Passes the incoming disposable, together with the reference held in primary, to
        // ResourceReleaser.
        ResourceReleaser.release(referenceDisposable, disposable);
    }

    @Override
    public void scheduleResult(Object result) {
        // Needs primary to be a ReferenceDisposable and tertiary a RunnableTask carrying the
        // scheduler, delay and time unit.
        ReferenceDisposable referenceDisposable = (ReferenceDisposable) this.primary;
        RunnableTask runnableTask = (RunnableTask) this.tertiary;
        // The result is delivered later on the RunnableTask's scheduler after its configured
        // delay; the schedule handle is then passed with the reference to ResourceReleaser.
        ResourceReleaser.release(referenceDisposable, runnableTask.scheduler.schedule(new h_2(5, this, result), runnableTask.delay, runnableTask.unit));
    }

    // Parses the peer's network info and returns the best P2P frequency, or -1
    public int selectBestFrequency(byte[] data, int peerType) {
        // Decoding accepts three layouts: 3 bytes (basic), 4 bytes with a non-zero last byte (adds
        // extended info), and 13 bytes (full StandardPlus info); any other valid length falls back
        // to the basic form.
        int frequency;
        BroadcastManagerImpl broadcastManagerImpl;
        // Raw data that fails validation yields no peer info, so the method returns -1 below.
        if (!NetworkUtil.isValidRawData(data)) {
            broadcastManagerImpl = null;
        } else {
            // Byte 0 is read unsigned and the top two bits of byte 1 form the second field; e.g.
            // data[1] = 0xC5 gives (0xC5 & 0xC0) >> 6 = 3.
            ChannelInfo channelInfo = new ChannelInfo(Byte.toUnsignedInt(data[0]), (data[1] & 192) >> 6, 0);
            ChannelRequest supportedProfile = NetworkUtil.decodeBandCapability(data[1]);
            ConnectionState channelState = NetworkUtil.decodeExtendedCapability(data[2]);
            // A 4-byte message whose last byte is zero is decoded like the 3-byte form.
            if (data.length == 4 && data[3] != 0) {
                // Byte 3 holds two fields: bits 7-6 and bit 5, e.g. 0xA0 gives 2 and 1.
                broadcastManagerImpl = new BroadcastManagerImpl(channelInfo, supportedProfile, channelState, new ChannelInfo((data[3] & 192) >> 6, (data[3] & 32) >> 5, 1), 12);
            } else if (data.length == 13) {
                ChannelInfo channelInfo2 = new ChannelInfo((data[3] & 192) >> 6, (data[3] & 32) >> 5, 1);
                // Byte 4's four high bits become four booleans, and byte 5 splits into its high
                // nibble and low nibble, e.g. 0x3A gives 3 and 10.
                StdPlusFlags stdPlusFlags = new StdPlusFlags((data[4] & 128) == 128, (data[4] & 64) == 64, (data[4] & 32) == 32, (data[4] & 16) == 16, (data[5] & 240) >> 4, data[5] & 15);
                // Byte 6's high nibble is one field and its low nibble joins byte 7 as a 12-bit
                // value, e.g. bytes 0x21 0x23 give 2 and 0x123.
                ChannelInfo channelInfo3 = new ChannelInfo((data[6] & 240) >> 4, (data[6] & 15) << 8 | (data[7] & 255), 2);
                // Bytes 8 and 9 are a big-endian frequency, e.g. 0x16 0x71 gives 5745; its channel
                // number is looked up from the frequency.
                int firstFrequency = (data[8] << 8) | (data[9] & 255);
                ChannelFrequency channelFrequency = new ChannelFrequency(FrequencySelector.freqToChannel(firstFrequency).channel, firstFrequency);
                int secondFrequency = (data[10] << 8) | (data[11] & 255);
                ChannelFrequency channelFrequency2 = new ChannelFrequency(FrequencySelector.freqToChannel(secondFrequency).channel, secondFrequency);
                // Byte 12 carries two fields in bits 7-3 and bits 2-1, matching the positions
                // written by getNetworkInfoBytes.
                broadcastManagerImpl = new StdPlusFullInfo(channelInfo, supportedProfile, channelState, channelInfo2, stdPlusFlags, channelInfo3, channelFrequency, channelFrequency2, new ChannelInfo((data[12] & 248) >> 3, (data[12] & 6) >> 1, 3));
            } else {
                broadcastManagerImpl = new BroadcastManagerImpl(channelInfo, supportedProfile, channelState);
            }
        }
        if (broadcastManagerImpl == null) {
            return -1;
        }
        // Needs the kind 9 instance: primary is the FrequencySelector and secondary the local
        // BroadcastManagerImpl logged for comparison.
        FrequencySelector frequencySelector = (FrequencySelector) this.primary;
        PluginLog.info("StandardPlus", "getBestFrequencyPerformance", "peer: " + broadcastManagerImpl + ", peerType: " + peerType);
        PluginLog.info("StandardPlus", "getBestFrequencyPerformance", "mine " + ((BroadcastManagerImpl)this.secondary).getPeerInfo());
        // mainInfo is the extended info and is null for the 3-byte form, so the first branch
        // covers peers that sent only basic info.
        ChannelInfo channelInfo4 = (ChannelInfo) broadcastManagerImpl.mainInfo;
        ChannelRequest channelRequest = (ChannelRequest) broadcastManagerImpl.request;
        ChannelInfo channelInfo5 = (ChannelInfo) broadcastManagerImpl.extraInfo;
        // Basic-only and compatible peers share one rule: an invalid channel gives -1, request
        // type 0 picks by peerType, and any other type picks the best channel for the request.
        if (channelInfo4 == null) {
            frequencySelector.getClass();
            if (!FrequencySelector.isInvalidChannel(channelInfo5)) {
                if (channelRequest.type == 0) {
                    frequency = frequencySelector.selectChannelForMode(channelInfo5, peerType);
                } else {
                    frequency = frequencySelector.selectBestChannel(channelInfo5, channelRequest);
                }
            } else {
                frequency = -1;
            }
        } else if (frequencySelector.isCompatible(channelInfo4)) {
            if (!FrequencySelector.isInvalidChannel(channelInfo5)) {
                if (channelRequest.type == 0) {
                    frequency = frequencySelector.selectChannelForMode(channelInfo5, peerType);
                } else {
                    frequency = frequencySelector.selectBestChannel(channelInfo5, channelRequest);
                }
            } else {
                frequency = -1;
            }
        } else if (!FrequencySelector.isInvalidChannel(channelInfo5)) {
            if (channelRequest.type == 0) {
                frequency = frequencySelector.selectChannelForMode(channelInfo5, peerType);
            } else {
                ChannelSource channelSource = (ChannelSource) frequencySelector.primary;
                if (frequencySelector.isCompatible(channelInfo4)) {
                    frequency = frequencySelector.selectBestChannel(channelInfo5, channelRequest);
                } else if (!FrequencySelector.isInvalidChannel(channelInfo5)) {
                    D2dProtocol d2dProtocol = (D2dProtocol) channelSource;
                    // Without local 5 GHz support the default channel is used, the same result as
                    // an empty 5 GHz list or no shared UNII band.
                    if (!d2dProtocol.is5GHzBandSupported() || channelRequest.type == 0) {
                        frequency = frequencySelector.selectDefaultChannel(channelInfo5);
                    } else {
                        List available5ghzList = d2dProtocol.channels5Ghz;
                        // Records the current 5 GHz list on the selector before any of the band
                        // choices below run.
                        frequencySelector.secondary = available5ghzList;
                        if (available5ghzList.isEmpty()) {
                            PluginLog.debug("ChannelCalculator", "getBestP2pFrequency", "Available 5ghz list is empty");
                            frequency = frequencySelector.selectDefaultChannel(channelInfo5);
                        } else if (d2dProtocol.channel5745Available & ((channelInfo4.band & 1) == 1)) {
                            PluginLog.debug("ChannelCalculator", "getBestP2pFrequency", "Both are supporting Unii-3");
                            frequencySelector.number = 5745;
                            // With RSDB support the preferred-band choice is used directly;
                            // otherwise the fallback variant is used. The last argument is false
                            // for UNII-3 and true for UNII-1.
                            if (d2dProtocol.rsdbSupported) {
                                frequency = frequencySelector.selectPreferredBand(channelInfo5, channelRequest, false);
                            } else {
                                frequency = frequencySelector.selectPreferredBandOrFallback(channelInfo5, channelRequest, false);
                            }
                        } else if (d2dProtocol.channel5220Available & ((channelInfo4.band & 2) == 2)) {
                            PluginLog.debug("ChannelCalculator", "getBestP2pFrequency", "Both are supporting Unii-1");
                            frequencySelector.number = 5220;
                            if (d2dProtocol.rsdbSupported) {
                                frequency = frequencySelector.selectPreferredBand(channelInfo5, channelRequest, true);
                            } else {
                                frequency = frequencySelector.selectPreferredBandOrFallback(channelInfo5, channelRequest, true);
                            }
                        } else {
                            PluginLog.debug("ChannelCalculator", "getBestP2pFrequency", "No matched 5ghz Unii found");
                            frequency = frequencySelector.selectDefaultChannel(channelInfo5);
                        }
                    }
                } else {
                    frequency = -1;
                }
            }
        } else {
            frequency = -1;
        }
        // Every path ends here, so -1 is also logged when no frequency could be chosen.
        PluginLog.info("StandardPlus", "getBestP2pFrequency", String.valueOf(frequency) + " with deviceType: " + peerType);
        return frequency;
    }

    /**
     * A resource reference is resolved through AlgorithmUtils first; when there is none, or that
     * lookup returns null, the TypedArray's own color list is returned.
     */
    public ColorStateList getColorStateList(int index) {
        TypedArray typedArray = (TypedArray) this.secondary;
        if (typedArray.hasValue(index)) {
            int resourceId = typedArray.getResourceId(index, 0);
            if (resourceId != 0) {
                ColorStateList resolveColorList = AlgorithmUtils.resolveColorList((Context) this.primary, resourceId);
                if (resolveColorList != null) {
                    return resolveColorList;
                }
            }
        }
        return typedArray.getColorStateList(index);
    }

    public Drawable getDrawable(int index) {
        int resourceId;
        TypedArray typedArray = (TypedArray) this.secondary;
        // Unlike the color case, a resource id that resolves to null is returned as null rather
        // than falling back to the TypedArray.
        return (!typedArray.hasValue(index) || (resourceId = typedArray.getResourceId(index, 0)) == 0) ? typedArray.getDrawable(index) : AlgorithmUtils.resolveDrawable((Context) this.primary, resourceId);
    }

    public Typeface getFont(int index, int style, w fontCallback) {
        // An attribute without a font resource returns null at once, without touching the
        // callback.
        int resourceId = ((TypedArray) this.secondary).getResourceId(index, 0);
        if (resourceId == 0) {
            return null;
        }
        // The TypedValue is created on first use and reused by later calls on the same instance,
        // so this method must not run on two threads at once.
        if (((TypedValue) this.tertiary) == null) {
            this.tertiary = new TypedValue();
        }
        Context context = (Context) this.primary;
        TypedValue typedValue = (TypedValue) this.tertiary;
        ThreadLocal threadLocal = FontCache.cache;
        // A restricted context cannot load resources, so null is returned without calling the
        // callback.
        if (context.isRestricted()) {
            return null;
        }
        Resources resources = context.getResources();
        // Resolves references so typedValue.string holds the final file path of the font resource.
        resources.getValue(resourceId, typedValue, true);
        CharSequence charSequence = typedValue.string;
        // A resource with no string value is not a file-backed font, so a NotFoundException naming
        // the resource is thrown.
        if (charSequence != null) {
            String fontPath = charSequence.toString();
            // Only paths under res/ are loaded; any other path calls a() on the callback and
            // returns null.
            if (fontPath.startsWith("res/")) {
                // A cache hit is both returned directly and posted to the callback on the main
                // thread, so the callback always runs on the main looper.
                Typeface typeface = (Typeface) FontLoader.typefaceCache.get(FontLoader.createCacheKey(resources, resourceId, style));
                if (typeface != null) {
                    Looper mainLooper = Looper.getMainLooper();
                    new Handler(mainLooper).post(new h_2(8, fontCallback, typeface));
                    return typeface;
                }
                try {
                    // Paths not ending in .xml are single font files; XML paths describe a font
                    // family parsed below.
                    if (!fontPath.toLowerCase().endsWith(".xml")) {
                        Typeface fileTypeface = FontLoader.createFromResourcesFontFile(resources, resourceId, style);
                        if (fileTypeface != null) {
                            Looper mainLooper2 = Looper.getMainLooper();
                            new Handler(mainLooper2).post(new h_2(8, fontCallback, fileTypeface));
                            return fileTypeface;
                        }
                        fontCallback.a();
                        return null;
                    }
                    FontFamilyNode familyNode = FontXmlParser.parse(resources.getXml(resourceId), resources);
                    if (familyNode != null) {
                        // For a family the loader takes the callback itself and the return value
                        // comes from createFromFontFamily.
                        return FontLoader.createFromFontFamily(context, familyNode, resources, resourceId, style, fontCallback);
                    }
                    Log.e("ResourcesCompat", "Failed to find font-family tag");
                    fontCallback.a();
                    return null;
                } catch (XmlPullParserException e) {
                    Log.e("ResourcesCompat", "Failed to parse xml resource ".concat(fontPath), e);
                } catch (IOException ioException) {
                    Log.e("ResourcesCompat", "Failed to read xml resource ".concat(fontPath), ioException);
                }
                fontCallback.a();
                return null;
            }
            fontCallback.a();
            return null;
        }
        throw new Resources.NotFoundException("Resource \"" + resources.getResourceName(resourceId) + "\" (" + Integer.toHexString(resourceId) + ") is not a Font: " + typedValue);
    }

    // Encodes the own network info as 3, 4 or 13 bytes
    public byte[] getNetworkInfoBytes() {
        // Reads the local peer info from the kind 9 BroadcastManagerImpl; the output length
        // follows its type: 13 bytes for full info, 4 with extended info, otherwise 3.
        BroadcastManagerImpl peerInfo = ((BroadcastManagerImpl) this.secondary).getPeerInfo();
        ChannelInfo channelInfo = (ChannelInfo) peerInfo.mainInfo;
        PluginLog.debug("StandardPlus", "getNetworkInfo", peerInfo.toString());
        if (peerInfo instanceof StdPlusFullInfo) {
            byte[] infoBytes = new byte[13];
            StdPlusFullInfo stdPlusFullInfo = (StdPlusFullInfo) peerInfo;
            // The shared writers fill the leading bytes in the same layout the decoder reads back;
            // the fields after them are written by hand.
            NetworkUtil.writeBandCapability((ChannelInfo) stdPlusFullInfo.extraInfo, infoBytes);
            NetworkUtil.writeCapabilityA((ChannelRequest) stdPlusFullInfo.request, infoBytes);
            NetworkUtil.writeCapabilityC((ConnectionState) stdPlusFullInfo.connState, infoBytes);
            NetworkUtil.writeExtendedBand((ChannelInfo) stdPlusFullInfo.mainInfo, infoBytes);
            StdPlusFlags stdPlusFlags = stdPlusFullInfo.flags;
            // Each flag sets one high bit of byte 4; e.g. bit7 and bit4 set give 0x90.
            infoBytes[4] = (byte) (infoBytes[4] | (stdPlusFlags.bit7 ? (byte) 128 : 0));
            infoBytes[4] = (byte) (infoBytes[4] | (stdPlusFlags.bit6 ? (byte) 64 : 0));
            infoBytes[4] = (byte) (infoBytes[4] | (stdPlusFlags.bit5 ? (byte) 32 : 0));
            infoBytes[4] = (byte) (infoBytes[4] | (stdPlusFlags.bit4 ? (byte) 16 : 0));
            // The upper nibble is shifted into bits 7-4 of byte 5 and the lower nibble ORed into
            // bits 3-0, mirroring the decoder.
            infoBytes[5] = (byte) (infoBytes[5] | ((byte) (stdPlusFlags.upperNibble << 4)));
            infoBytes[5] = (byte) ((byte) stdPlusFlags.lowerNibble | infoBytes[5]);
            ChannelInfo channelInfo2 = stdPlusFullInfo.info;
            // Byte 6 takes the band in its high nibble and bits 11-8 of the channel in its low
            // nibble; byte 7 takes the low 8 bits, e.g. channel 0x123 gives 0x01 and 0x23.
            infoBytes[6] = (byte) (infoBytes[6] | ((byte) (channelInfo2.band << 4)));
            infoBytes[6] = (byte) (infoBytes[6] | ((byte) ((channelInfo2.channel & 3840) >> 8)));
            infoBytes[7] = (byte) (channelInfo2.channel & 255);
            // Frequencies are written big-endian across two bytes, e.g. 5745 = 0x1671 becomes 0x16
            // then 0x71.
            infoBytes[8] = (byte) ((stdPlusFullInfo.frequency1.freq & 65280) >> 8);
            infoBytes[9] = (byte) (stdPlusFullInfo.frequency1.freq & 255);
            infoBytes[10] = (byte) ((stdPlusFullInfo.frequency2.freq & 65280) >> 8);
            infoBytes[11] = (byte) (stdPlusFullInfo.frequency2.freq & 255);
            ChannelInfo channelInfo3 = stdPlusFullInfo.info2;
            // Band goes to bits 7-3 and channel to bits 2-1 of byte 12, so band must fit 5 bits
            // and channel 2 bits.
            infoBytes[12] = (byte) (((byte) (channelInfo3.band << 3)) | infoBytes[12]);
            infoBytes[12] = (byte) ((byte) (channelInfo3.channel << 1) | infoBytes[12]);
            return infoBytes;
        }
        ConnectionState connectionState = (ConnectionState) peerInfo.connState;
        ChannelRequest channelRequest = (ChannelRequest) peerInfo.request;
        ChannelInfo channelInfo4 = (ChannelInfo) peerInfo.extraInfo;
        // The 4-byte form is used when extended info is present; it adds only the extended band
        // byte to the 3-byte layout.
        if (channelInfo != null) {
            byte[] extendedBytes = new byte[4];
            NetworkUtil.writeBandCapability(channelInfo4, extendedBytes);
            NetworkUtil.writeCapabilityA(channelRequest, extendedBytes);
            NetworkUtil.writeCapabilityC(connectionState, extendedBytes);
            NetworkUtil.writeExtendedBand(channelInfo, extendedBytes);
            return extendedBytes;
        }
        byte[] basicBytes = new byte[3];
        NetworkUtil.writeBandCapability(channelInfo4, basicBytes);
        NetworkUtil.writeCapabilityA(channelRequest, basicBytes);
        NetworkUtil.writeCapabilityC(connectionState, basicBytes);
        return basicBytes;
    }

    @Override
    public int getDelay() {
        // Every kind currently reports a delay of 0.
        switch (this.kind) {
            case 0:
                return 0;
            default:
                return 0;
        }
    }

    public PackageMeta getPackageMetaData() {
        // Needs the default-kind instance, whose primary is a Context; a missing PackageManager
        // returns null, which hasFeature treats as no features.
        Context context = (Context) this.primary;
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return null;
        }
        ApplicationInfo applicationInfo;
        ApplicationInfo applicationInfo2;
        try {
            // 128 is PackageManager.GET_META_DATA, so metaData is filled; if either package is
            // missing, an empty PackageMeta with flags 0 is returned.
            applicationInfo = packageManager.getApplicationInfo("com.samsung.android.aware.service", 128);
            applicationInfo2 = packageManager.getApplicationInfo("com.samsung.android.app.sharelive", 128);
        } catch (Exception e) {
            AppLog.error("PackageMetaRepository", "getPackageMetaData", e);
            return new PackageMeta(0);
        }

        // Aware service meta
        int fsaFlags = PackageMeta.hasMetaFlag(applicationInfo, "support.feature.pre_transmission") ? 1 : 0;
        // Bit 1 comes from a standalone meta-data flag, and JSON keys add bits 2 through 64 and
        // 2048; optBoolean treats absent keys as false.
        PackageMeta fsaMeta;
        try {
            String string = applicationInfo.metaData.getString("com.samsung.android.aware.service.extend");
            JSONObject jSONObject = new JSONObject(string);
            fsaFlags |= jSONObject.optBoolean("preview") ? 2 : 0;
            fsaFlags |= jSONObject.optBoolean("transcoding") ? 4 : 0;
            fsaFlags |= jSONObject.optBoolean("wlanshare") ? 8 : 0;
            fsaFlags |= jSONObject.optBoolean("sessiontransfer") ? 16 : 0;
            fsaFlags |= jSONObject.optBoolean("CustomControl") ? 32 : 0;
            fsaFlags |= jSONObject.optBoolean("oneway_interface") ? 64 : 0;
            String fsaProtocol = jSONObject.optString("FSAProtocol");
            // Bit 2048 is set only when the parsed FSA protocol has bit 16.
            fsaFlags |= (PackageMeta.parseFsaFlags(fsaProtocol) & 16) != 0 ? 2048 : 0;
            fsaMeta = new PackageMeta(fsaFlags);
            fsaMeta.fsaProtocol = fsaProtocol;
        } catch (Exception e) {
            // Any failure here, such as a missing or malformed JSON string, keeps bit 1 and takes
            // bit 2 from a separate meta-data flag; fsaProtocol then stays unset.
            AppLog.debug("PackageMetaData", "fromFsa", e.getMessage());
            int previewFlag = PackageMeta.hasMetaFlag(applicationInfo, "support.feature.preview") ? 2 : 0;
            fsaMeta = new PackageMeta(previewFlag | fsaFlags);
        }
        int fsaMetaFlags = fsaMeta.flags;

        // Share Live meta
        int shareLiveFlags = PackageMeta.hasMetaFlag(applicationInfo2, "com.samsung.android.app.sharelive.supportAcceptResult") ? 1 : 0;
        PackageMeta shareLiveMeta;
        try {
            String string2 = applicationInfo2.metaData.getString("com.samsung.android.app.sharelive.extend");
            JSONObject jSONObject2 = new JSONObject(string2);
            shareLiveFlags |= jSONObject2.optBoolean("preview") ? 2 : 0;
            shareLiveFlags |= jSONObject2.optBoolean("transcoding") ? 4 : 0;
            shareLiveFlags |= jSONObject2.optBoolean("lan") ? 8 : 0;
            shareLiveFlags |= jSONObject2.optBoolean("sessiontransfer") ? 16 : 0;
            shareLiveFlags |= jSONObject2.optBoolean("privacytransfer") ? 32 : 0;
            shareLiveFlags |= jSONObject2.optBoolean("oneway_interface") ? 64 : 0;
            shareLiveFlags |= jSONObject2.optBoolean("bt_precondition") ? 256 : 0;
            shareLiveFlags |= jSONObject2.optBoolean("fh_support") ? 512 : 0;
            shareLiveFlags |= jSONObject2.optBoolean("over_the_internet") ? 1024 : 0;
            shareLiveFlags |= jSONObject2.optBoolean("lan_handover") ? 2048 : 0;
            shareLiveFlags |= jSONObject2.optBoolean("visibility_off") ? 4096 : 0;
            shareLiveMeta = new PackageMeta(shareLiveFlags);

        } catch (Exception e11) {
            AppLog.debug("PackageMetaData", "fromShareLive", e11.getMessage());
            int previewFlag = !PackageMeta.hasMetaFlag(applicationInfo2, "com.samsung.android.app.sharelive.supportPreview") ? 0 : 2;
            shareLiveMeta = new PackageMeta(shareLiveFlags | previewFlag);
        }
        int shareLiveMetaFlags = shareLiveMeta.flags;

        // Direct share meta
        PackageMeta directMeta;
        // The third package is only queried up to API 30; on newer releases directMeta is null and
        // bit 32 is not cleared.
        if (Build.VERSION.SDK_INT <= 30) {
            try {
                ApplicationInfo applicationInfo3 = packageManager.getApplicationInfo("com.samsung.android.allshare.service.fileshare", 128);
                int resendFlag = PackageMeta.hasMetaFlag(applicationInfo3, "com.samsung.android.allshare.service.fileshare.resendP2PIntent") ? 32 : 0;
                directMeta = new PackageMeta(resendFlag);
            } catch (Exception e12) {
                AppLog.warn("PackageMetaRepository", "getPackageMetaData", "fail to get direct package info " + e12);
                directMeta = null;
            }
        } else {
            directMeta = null;
        }
        PackageMeta combinedMeta;
        if (directMeta != null) {
            // 5888 is 256+512+1024+4096, so those four bits pass through from the share app alone,
            // while every other bit must be set in both. E.g. FSA 0x23 and share 0x123 give
            // (0x23|0x1700) & 0x123 = 0x123.
            int combinedFlags = (fsaMetaFlags | 5888) & shareLiveMetaFlags;
            // If the direct package lacks bit 32, that bit is cleared from the combined flags;
            // continuing the example, 0x123 becomes 0x103.
            int flags = (directMeta.flags & 32) == 0 ? combinedFlags & ~32 : combinedFlags;
            String fsaProtocol = fsaMeta.fsaProtocol;
            combinedMeta = new PackageMeta(flags);
            combinedMeta.fsaProtocol = fsaProtocol;
        } else {
            String fsaProtocol = fsaMeta.fsaProtocol;
            combinedMeta = new PackageMeta((fsaMetaFlags | 5888) & shareLiveMetaFlags);
            combinedMeta.fsaProtocol = fsaProtocol;
        }
        // The summary goes both to the log and to the in-memory history so the combined flags can
        // be traced later.
        StringBuilder sb = new StringBuilder("fsa:");
        sb.append(fsaMeta).append(", shareLive:").append(shareLiveMeta);
        sb.append(directMeta != null ? ", direct:" + directMeta : "").append(", combined:").append(combinedMeta);
        String summary = sb.toString();
        AppLog.info("PackageMetaRepository", "getPackageMetaData", summary);
        AppLog.history.append("PackageMetaRepository", "getPackageMetaData - " + summary);
        return combinedMeta;
    }

    public List getCachedList(byte[] key) {
        // Needs the kind 1 instance; the byte array is wrapped in a PrefixKey for lookup, and a
        // missing entry returns the immutable empty list, never null.
        List list = (List) ((ConcurrentHashMap) this.primary).get(new PrefixKey(key));
        return list != null ? list : Collections.EMPTY_LIST;
    }

    public boolean hasFeature(int feature) {
        // The metadata is read once and cached in tertiary; if the read returned null, the cache
        // stays empty and the next call reads again.
        if (((PackageMeta) this.tertiary) == null) {
            this.tertiary = getPackageMetaData();
        }
        PackageMeta packageMeta = (PackageMeta) this.tertiary;
        // feature is a bit mask and any shared bit is enough, e.g. hasFeature(2|4) is true when
        // only the transcoding bit 4 is set.
        return (packageMeta == null || (packageMeta.flags & feature) == 0) ? false : true;
    }

    public void notifyUnavailable() {
        // Needs an instance whose secondary is a ConnectionEmitter; the error always carries code
        // 301.
        ConnectionEmitter connectionEmitter = (ConnectionEmitter) this.secondary;
        ErrorCode errorCode = ErrorCode.NONE;
        connectionEmitter.onError(new ErrorWithCode("Aware network is unavailable", 301));

    }

    public void recycleAttributes() {
        ((TypedArray) this.secondary).recycle();
    }

    @Override
    public void onError(Throwable error) {
        ReferenceDisposable referenceDisposable = (ReferenceDisposable) this.primary;
        RunnableTask runnableTask = (RunnableTask) this.tertiary;
        // Errors are scheduled with zero delay, while scheduleResult waits for the RunnableTask's
        // configured delay.
        ResourceReleaser.release(referenceDisposable, runnableTask.scheduler.schedule(new h_2(4, this, error), 0L, runnableTask.unit));
    }

    public void enableNanUsd() {
        // Needs the kind 9 instance, where tertiary is the UsdController sharing the D2dProtocol.
        UsdController usdController = (UsdController) this.tertiary;
        if (!usdController.isSupported()) {
            PluginLog.error("StandardPlus", "setAwareUsdEnabled", "Please check supported via isUsdSupported()");
            return;
        }
        D2dProtocol d2dProtocol = (D2dProtocol) usdController.primary;
        if (!usdController.isSupported()) {
            PluginLog.warn("UsdController", "setNanUsdEnable", "Usd is not Supported, so can't execute");
            return;
        }

        // A change of country code since the controller's last state resets it before a band
        // config is chosen.
        if (!usdController.countryCode.equals(((D2dProtocol) usdController.primary).getCountryCode())) {
            usdController.reset();
        }
        // The band index of the current STA frequency picks the USD config: 0 uses the 2.4 GHz
        // config, 1 the 5 GHz one, and any other value the 6 GHz one.
        int band = FrequencySelector.freqToChannel(d2dProtocol.getStaFrequency()).band;
        PluginLog.info("UsdController", "setNanUsdEnable", "USD enable, band : " + band);
        UsdBand usdBand = band == 0 ? (UsdBand) usdController.band2g : band == 1 ? (UsdBand) usdController.band5g : (UsdBand) usdController.band6g;
        int commandId;
        // The command id is bumped under the protocol lock so concurrent callers get distinct ids;
        // it wraps at 256, e.g. 255 becomes 0.
        synchronized (d2dProtocol.lock) {
            commandId = (d2dProtocol.mode + 1) % 256;
            d2dProtocol.mode = commandId;
        }
        byte stdPlusMajor = d2dProtocol.getStdPlusMajor();
        byte stdPlusMinor = d2dProtocol.getStdPlusMinor();
        byte sequence = (byte) commandId;
        UsdCommand usdCommand = new UsdCommand();
        usdCommand.majorVersion = stdPlusMajor;
        usdCommand.minorVersion = stdPlusMinor;
        usdCommand.sequence = sequence;
        usdCommand.band = usdBand;
        usdCommand.transactionId = sequence;

        // Private command: 8 header bytes, the encoded band config, then a trailing flag byte
        byte minorVersion = usdCommand.minorVersion;
        byte majorVersion = usdCommand.majorVersion;
        UsdBand commandBand = usdCommand.band;
        // Versions compare as major*1000+minor, so 1.8 gives 1008; from there on the config is
        // encoded as 4 little-endian bytes, below that as 3, e.g. 0x030201 becomes 01 02 03.
        int version = majorVersion * 1000 + minorVersion;
        byte[] command;
        build:
        {
            byte[] payload;
            try {
                if (version >= 1008) {
                    int config = commandBand.configValue;
                    payload = commandBand.encode(new byte[]{(byte) config, (byte) (config >>> 8), (byte) (config >>> 16), (byte) (config >>> 24)});
                } else {
                    int config = commandBand.configValue;
                    payload = commandBand.encode(new byte[]{(byte) config, (byte) (config >>> 8), (byte) (config >>> 16)});
                }
                if (commandBand == null || payload == null) {
                    payload = new byte[0];
                }
            } catch (IOException e) {
                // A config that fails to encode yields an empty command, which is still passed to
                // setNanCommand below.
                PluginLog.error("PrivateCommandParser", "initializePrivateCommand", "privateCommandConfig is wrong!");
                command = null;
                break build;
            }
            // Length is 8 header bytes plus the payload plus one trailing byte.
            int commandLength = 9 + payload.length;
            command = new byte[commandLength];
            command[0] = 64;
            // Byte 1 holds the low length byte minus 3 and byte 2 the high byte; e.g. a 4-byte
            // payload gives length 13, so byte 1 is 10 and byte 2 is 0.
            command[1] = (byte) ((commandLength & 0xff) - 3);
            command[2] = (byte) ((commandLength & 0xff00) >> 8);
            command[3] = majorVersion;
            command[4] = minorVersion;
            command[5] = usdCommand.sequence;
            if (commandBand != null) {
                // The payload starts at offset 8, right after the header, leaving the last byte
                // for the trailer.
                System.arraycopy(payload, 0, command, 8, payload.length);
            }
        }
        if (command == null) {
            command = new byte[0];
        } else {
            int length = command.length;
            // Byte 6 is zero and byte 7 repeats the sequence number, which was stored as the
            // transaction id.
            command[6] = (byte) 0;
            command[7] = usdCommand.transactionId;
            int last = length - 1;
            command[last] = 1;
            command[last] = (byte) 3;
        }
        // When Aware is unsupported nothing is sent, but the command id has already been advanced.
        if (!d2dProtocol.awareSupported) {
            PluginLog.warn("D2dProtocol", "setNanCommand", "NAN is not supported, so can't execute");
            return;
        }
        try {
            // The platform service method setNanCommand(int, byte[]) is looked up by reflection
            // and called on the system service; any lookup or call failure is only logged.
            Class.forName("com.samsung.android.wifi.aware.SemWifiAwareManager").getMethod("setNanCommand", Integer.TYPE, byte[].class).invoke(d2dProtocol.context.getSystemService("sem_wifi_aware"), Integer.valueOf(commandId), command);
            PluginLog.debug("D2dProtocol", "setNanCommand", "cmdID : " + commandId + ", cmd : " + CryptoUtils.toHex(command));
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            PluginLog.warn("D2dProtocol", " setNanCommand", "error  " + e.getMessage());
        }
    }




    @Override
    public void run() {
        switch (this.kind) {
            case 0:
                // Kind 0 writes one Event to the LogSink in secondary using the event's category
                // code, timestamp and payload.
                LogContext logContext = (LogContext) this.tertiary;
                try {
                    LogTarget logTarget = (LogTarget) this.secondary;
                    // getClass() makes a null LogContext throw, and the catch below turns that
                    // into a log line like any other send failure.
                    logContext.getClass();
                    Event event = (Event) this.primary;
                    String sourceValue = event.category.code;
                    long timestamp = event.timestamp;
                    String body = event.payload;
                    ((LogSink) logTarget).write(timestamp, sourceValue, body);
                } catch (Exception e) {
                    // Failures are logged and swallowed so the runnable never throws to its
                    // executor.
                    LogWriter.error("failed to send log" + e.getMessage());
                }
                return;
            default:
                // The default branch sends setting logs and then replays stored agreement records,
                // using the UsdBand, LogContext and Application stored by the kind 11 constructor.
                LogContext logContext2 = (LogContext) this.tertiary;
                UsdBand usdBand = (UsdBand) this.secondary;
                Context context = (Context) usdBand.context;
                // Nothing at all is sent when the UsdBand is not enabled.
                if (UsdBand.isEnabled(usdBand)) {
                    String appVersion = AlgorithmUtils.getAppVersion(context);
                    String string = ByteArrayUtils.getPrefs(context).getString("appVersionForInit", "");
                    settingLog:
                    {
                        // First run stores the current version and proceeds; after an update the
                        // new version is stored and the setting log is skipped. A matching
                        // version, or an empty current version, proceeds without writing.
                        if (TextUtils.isEmpty(string)) {
                            ByteArrayUtils.getPrefs(context).edit().putString("appVersionForInit", appVersion).apply();
                        } else if (!string.equals(appVersion) && !TextUtils.isEmpty(appVersion)) {
                            ByteArrayUtils.getPrefs(context).edit().putString("appVersionForInit", appVersion).apply();
                            // After an app update only the new version is stored; no setting log this time
                            break settingLog;
                        }
                        Trace.beginSection("SettingLogSender sendLog");

                        boolean agreed = ((AgreementCheck) logContext2.agreement).isAgreed();
                        // The setting log needs the user's agreement unless the app's version code
                        // is at or above this threshold.
                        if (710000000 <= AlgorithmUtils.getVersionCode(context) || agreed) {
                            // Sends at most once per day, measured from status_sent_date.
                            if (!AlgorithmUtils.isOneDayPassed(1, ByteArrayUtils.getPrefs(context).getLong("status_sent_date", 0L))) {
                                LogWriter.info("do not send setting < 1day");
                            } else {
                                // This object supplies the preference file names (mainInfo), the
                                // value separator (connState), the key-value joiner (extraInfo)
                                // and the delimiter between pairs (request).
                                BroadcastManagerImpl broadcastManagerImpl = new BroadcastManagerImpl(context);
                                String separator = (String) broadcastManagerImpl.connState;
                                Set<String> set = (Set<String>) broadcastManagerImpl.mainInfo;
                                ArrayList<String> arrayList;
                                if (set.isEmpty()) {
                                    arrayList = null;
                                } else {
                                    arrayList = new ArrayList<>();
                                    String chunk = "";
                                    for (String prefName : set) {
                                        Map<String, ?> all = context.getSharedPreferences(prefName, 0).getAll();

                                        TreeMap<String, String> treeMap = new TreeMap<>();
                                        // Each stored entry is key, separator, default value,
                                        // split only at the first separator; a missing default
                                        // becomes "". The TreeMap keeps keys sorted, and a
                                        // duplicate key keeps its last default.
                                        for (String entryText : ByteArrayUtils.getPrefs(context).getStringSet(prefName, new HashSet<>())) {
                                            String[] split = entryText.split(separator, 2);
                                            treeMap.put(split[0], split.length == 2 ? split[1] : "");
                                        }
                                        for (Map.Entry<String, String> entry : treeMap.entrySet()) {
                                            // A live preference value replaces the default; a
                                            // string set is joined with the separator and stops
                                            // adding items once 1024 characters are reached.
                                            Object obj = all.get(entry.getKey());
                                            String str;
                                            if (obj == null) {
                                                str = entry.getValue();
                                            } else if (obj instanceof Set) {
                                                str = "";
                                                for (String item : (Set<String>) obj) {
                                                    if (!TextUtils.isEmpty(str)) {
                                                        str = str + separator;
                                                    }
                                                    str = str + item;
                                                    if (str.length() >= 1024) {
                                                        break;
                                                    }
                                                }
                                            } else {
                                                str = String.valueOf(obj);
                                            }
                                            // Keys are cut to 100 characters and values to 1024.
                                            String key = AlgorithmUtils.truncate(entry.getKey(), 100);
                                            String value = AlgorithmUtils.truncate(str, 1024);
                                            String pair = StringUtils.appendAll(new StringBuilder().append(key), (String) broadcastManagerImpl.extraInfo, value);
                                            // Pairs are packed into chunks of at most 512 characters
                                            if (!TextUtils.isEmpty(chunk)) {
                                                // Example: a 500-character chunk and a 20-character
                                                // pair exceed 512, so the chunk is stored and the
                                                // pair starts a new one. A single pair longer than
                                                // 512 still becomes one chunk. The chunk is shared
                                                // across all preference files.
                                                if (pair.length() + chunk.length() > 512) {
                                                    arrayList.add(chunk);
                                                    chunk = "";
                                                } else {
                                                    chunk = chunk + (String) broadcastManagerImpl.request;
                                                }
                                            }
                                            chunk = chunk + pair;
                                        }
                                    }
                                    // The final partial chunk is added after the loop so the last
                                    // pairs are not lost.
                                    if (!chunk.isEmpty()) {
                                        arrayList.add(chunk);
                                    }
                                }

                                // With nothing to send, status_sent_date is left unchanged.
                                if (arrayList == null || arrayList.isEmpty()) {
                                    LogWriter.warn("Setting Sender", "No status log");

                                } else {
                                    LogWriter.info("Send Setting Log");
                                    // The sender type picks the transport: 3 inserts through a
                                    // content provider, 2 or 0 goes through CryptoUtils, and
                                    // anything else fails.
                                    int senderType = NetworkUtil.defaultIndex;
                                    boolean z2;
                                    if (senderType == 3) {
                                        String timeStamp = String.valueOf(System.currentTimeMillis());
                                        ContentValues values = new ContentValues();
                                        values.put("tcType", Integer.valueOf(0));
                                        values.put("tid", "YOUR_TRACKING_ID");
                                        EventSource eventSource = EventSource.DEVICE;
                                        values.put("logType", "uix");
                                        values.put("timeStamp", timeStamp);
                                        values.put("agree", Integer.valueOf(((AgreementCheck) logContext2.agreement).isAgreed() ? 1 : 0));
                                        // Network details and the networkType field are both added
                                        // only outside limited mode.
                                        if (!AlgorithmUtils.isLimitedMode(context)) {
                                            AlgorithmUtils.putNetworkInfo(context, values, logContext2);
                                        }
                                        if (!AlgorithmUtils.isLimitedMode(context)) {
                                            values.put("networkType", Integer.valueOf(-1));
                                        }
                                        HashMap<String, String> map = new HashMap<>();
                                        map.put("ts", timeStamp);
                                        map.put("t", "st");
                                        map.put("v", "6.05.079");
                                        map.put("tz", String.valueOf(AlgorithmUtils.getTimeZone()));
                                        Uri uri = Uri.parse("content://com.sec.android.log.diagmonagent.sa/log");
                                        int size = arrayList.size();
                                        z2 = true;
                                        for (int i = 0; i < size; i++) {
                                            // The same map and ContentValues are reused for every
                                            // chunk; only sti and body change.
                                            map.put("sti", arrayList.get(i));
                                            values.put("body", AlgorithmUtils.serialize(map, DepthMode.ONE_DEPTH));
                                            Uri inserted;
                                            try {
                                                inserted = context.getContentResolver().insert(uri, values);
                                            } catch (IllegalArgumentException exception) {
                                                LogWriter.error("failed to send setting log" + exception.getMessage());
                                                inserted = null;
                                            }
                                            if (inserted == null) {
                                                z2 = false;
                                                break;
                                            }
                                            // The provider reports its status in the last path
                                            // segment of the returned URI; anything other than 0
                                            // or 2 stops sending and marks failure.
                                            int result = Integer.parseInt(inserted.getLastPathSegment());
                                            if (result != 0 && result != 2) {
                                                z2 = false;
                                                break;
                                            }
                                        }
                                    } else if (senderType == 2 || senderType == 0) {
                                        String timeStamp = String.valueOf(System.currentTimeMillis());
                                        HashMap<String, String> map = new HashMap<>();
                                        map.put("ts", timeStamp);
                                        map.put("t", "st");
                                        int size = arrayList.size();
                                        z2 = true;
                                        for (int i = 0; i < size; i++) {
                                            map.put("sti", arrayList.get(i));
                                            // Any non-zero status from the send stops the
                                            // remaining chunks and marks failure.
                                            if (CryptoUtils.getInstance(context, NetworkUtil.defaultIndex, logContext2).extract(map) != 0) {
                                                z2 = false;
                                                break;
                                            }
                                        }
                                    } else {
                                        LogWriter.error("Sender type is invalid : " + senderType);
                                        z2 = false;
                                    }
                                    // Success records the current time for the one-day gate, while
                                    // failure writes 0 instead.
                                    if (z2) {
                                        ByteArrayUtils.getPrefs(context).edit().putLong("status_sent_date", System.currentTimeMillis()).apply();
                                    } else {
                                        ByteArrayUtils.getPrefs(context).edit().putLong("status_sent_date", 0L).apply();
                                    }
                                    LogWriter.info("Send Setting Log Result = " + z2);

                                }
                            }
                        } else {
                            LogWriter.info("user do not agree setting");
                        }
                        // Closes the trace section opened above and finishes the log context on
                        // every path through the setting block.
                        Trace.endSection();
                        AlgorithmUtils.finish(context, logContext2);
                    }

                    // The agreement replay runs whether or not the setting log was skipped after
                    // an app update.
                    Application application = (Application) this.primary;
                    Trace.beginSection("RegisterLogSender sendLog");

                    AttachAction taskHolder = new AttachAction(application, logContext2);
                    // Each entry of the terms preferences maps a key to a timestamp; every value
                    // must be a Long or the cast throws.
                    for (Map.Entry<String, ?> entry2 : application.getSharedPreferences(ByteArrayUtils.toPrefsName("SATerms"), 0).getAll().entrySet()) {
                        String key = entry2.getKey();
                        long longValue = (Long) entry2.getValue();
                        LogWriter.info("Send previous agreement, timestamp : " + longValue);
                        // Each stored agreement becomes its own task, and its callback gets the
                        // same key and timestamp together with the shared holder.
                        ProfileInstallerHelper.getInstance().submitTask(new AgreementLog(key, longValue, new AgreementCallback(taskHolder, key, longValue)));
                    }
                    Trace.endSection();
                }

                return;
        }
    }
}
