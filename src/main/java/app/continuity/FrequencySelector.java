/*
 * Serves five unrelated roles through three loosely typed fields whose meaning depends on the
 * constructor used: choosing a Wi-Fi frequency from a D2dProtocol and its 5 GHz list, parsing BER
 * encodings from a BerInputStream, precomputing odd multiples of a curve point, buffering events
 * in linked chunks for replay to an EventObserver, and tinting an ImageView. Each method casts
 * primary and secondary to its own role's types, so calling one on an instance built for another
 * role may fail with ClassCastException. In the channel role, selectBestChannel stores the list
 * and default frequency that the fallback helpers read back.
 */
package app.continuity;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.appcompat.widget.G_2;
import androidx.appcompat.widget.r_2;
import androidx.appcompat.widget.u0;

import app.ber.BerByteSource;
import app.ber.BerEmpty;
import app.ber.BerException;
import app.ber.BerInputStream;
import app.ber.BerObject;
import app.ber.BerOctetWrapper;
import app.ber.BerPrimitiveWrapper;
import app.ber.BerSetDefinite;
import app.ber.BerSetWrapper;
import app.ber.BerSource;
import app.ber.BerTagged;
import app.ber.BerTaggedBase;
import app.ber.BerTaggedIndefinite;
import app.ber.BerTaggedOuter;
import app.ber.BerTaggedWrapper;
import app.ber.BerUtil;
import app.ber.BerVector;
import app.ber.DefiniteLengthStream;
import app.ber.IndefiniteLengthStream;
import app.ber.LazyBerObject;
import app.ber.TaggedBerA;
import app.ber.TaggedBerB;
import app.state.ChannelInfo;
import app.state.ChannelRequest;
import app.compat.ResourceLoader;
import app.logging.PluginLog;
import app.notification.DisposableNotification;
import signals.ErrorSignal;
import signals.Signals;
import app.numeric.CurveParams;
import app.numeric.CurvePoint;
import app.numeric.FieldElement;
import app.numeric.PointTable;
import app.numeric.Transform;
import app.numeric.ValueCache;
import app.observer.EventObserver;
import app.res.Styleables;
import app.view.TimingTrace;
import app.view.TraceRegistry;
import app.view.ViewHelper;
import app.widget.StyledAttributes;
import wifi.d2d.ChannelSource;
import wifi.d2d.D2dProtocol;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class FrequencySelector implements Transform {
    /**
     * Depends on the role: the D2dProtocol, the BER input stream, the base curve point, the
     * ImageView, or the first five-slot event chunk.
     */
    public Object primary;
    /**
     * Depends on the role: the 5 GHz frequency list, the shared byte buffers, the curve
     * parameters, the tint info, or the event chunk currently being filled.
     */
    public Object secondary;
    /**
     * Depends on the role: the default 5 GHz frequency in MHz, the stream length limit, the
     * requested window width, or the next free slot in the current event chunk.
     */
    public int number;

    /**
     * Curve role: width is the window width that precompute clamps and turns into a table size.
     */
    public FrequencySelector(int width, CurvePoint point, CurveParams curve) {
        this.number = width;
        this.primary = point;
        this.secondary = curve;
    }

    /**
     * 2.4 GHz channels sit 5 MHz apart, counted from 2407 MHz, so channel 6 gives 2437. Channel 14
     * is the one exception, at 2484.
     */
    public static int channelToFreq24(int channel) {
        if (channel == 14) {
            return 2484;
        }
        return (channel * 5) + 2407;
    }

    /**
     * 5 GHz channels count from 5000 MHz in 5 MHz steps; channel 36 gives 5180.
     */
    public static int channelToFreq5(int channel) {
        return (channel * 5) + 5000;
    }

    /**
     * Returns a channel number and band code, checking thresholds from the highest down, so the
     * order of the tests matters. Band 3 starts at 5935 (5955 gives channel 1), band 2 at 5000
     * (5180 gives 36), band 1 at 2412 (2484 maps to 14, 2437 to 6), and anything lower gives
     * channel 0 in band 0.
     */
    public static ChannelInfo freqToChannelInfo(int freq) {
        if (freq >= 5935) {
            return new ChannelInfo((freq - 5950) / 5, 3, 0);
        }
        if (freq >= 5000) {
            return new ChannelInfo((freq - 5000) / 5, 2, 0);
        }
        if (freq >= 2412) {
            return new ChannelInfo(freq == 2484 ? 14 : (freq - 2407) / 5, 1, 0);
        }
        return new ChannelInfo(0, 0, 0);
    }

    /** The same as freqToChannelInfo. */
    public static ChannelInfo freqToChannel(int freq) {
        return freqToChannelInfo(freq);
    }

    /**
     * Accepts 2412 up to but not including 2500, so 2484 (channel 14) counts while 2407 does not.
     */
    public static boolean is24GhzFreq(int freq) {
        return freq >= 2412 && freq < 2500;
    }

    /**
     * The non-short-circuit | evaluates all three tests. A channel is invalid when a real band has
     * channel 0, a band-1 channel exceeds 14, or a band-2 channel exceeds 180; band 3 has no upper
     * bound here.
     */
    public static boolean isInvalidChannel(ChannelInfo channelInfo) {
        int band = channelInfo.band;
        int channel = channelInfo.channel;
        return (band != 0 && channel == 0) | (band == 1 && channel > 14) | (band == 2 && channel > 180);
    }

    /**
     * Inclusive 5160 to 5240 MHz, that is channels 32 to 48.
     */
    public static boolean is5GhzLowBand(int freq) {
        return freq >= 5160 && freq <= 5240;
    }

    /**
     * Inclusive 5745 to 5825 MHz, that is channels 149 to 165.
     */
    public static boolean is5GhzHighBand(int freq) {
        return freq >= 5745 && freq <= 5825;
    }

    /**
     * BER role: reads objects until the stream is exhausted, each starting from the identifier
     * byte just read. Lazy objects are forced to load and all others are converted with
     * toPrimitive. A stream that is empty from the start yields a vector built with 0.
     */
    public BerVector readAllContents() throws IOException {
        InputStream stream = (BerInputStream) this.primary;
        int read = stream.read();
        if (read < 0) {
            return new BerVector(0);
        }
        BerVector berVector = new BerVector();
        do {
            BerObject berObject = readBerObject(read);
            berVector.add(berObject instanceof LazyBerObject ? ((LazyBerObject) berObject).getLoadedObject() : berObject.toPrimitive());
            read = stream.read();
        } while (read >= 0);
        return berVector;
    }

    /**
     * Curve role: returns a table of odd multiples of the base point P (P, 3P, 5P, ...) and their
     * negations, holding 2^(width-2) entries. A table that is already wide and long enough is
     * returned as is. Otherwise its points, negations and stored 2P are carried over, and only the
     * missing entries are computed.
     */
    @Override
    public ValueCache precompute(ValueCache existing) {
        boolean isTable = existing instanceof PointTable;
        FieldElement iso = null;
        PointTable table;
        if (isTable) {
            table = (PointTable) existing;
        } else {
            table = null;
        }
        // The width is clamped to 2..16 before any table is consulted; 20 becomes 16 and 0 becomes
        // 2.
        int width = Math.max(2, Math.min(16, this.number));
        // Parsed as 1 << (width - 2): width 2 gives 1 entry, width 5 gives 8, width 16 gives
        // 16384.
        int minCount = 1 << width - 2;
        // An existing table that is already wide enough is reused as is
        if (table != null && table.width >= Math.max(table.minWidth, width)) {
            CurvePoint[] points = table.points;
            if (points != null && points.length >= minCount) {
                CurvePoint[] negated = table.negatedPoints;
                if (negated != null && negated.length >= minCount) {
                    // Each reuse decrements a positive countdown, which never goes below zero
                    // here.
                    int countdown = table.countdown;
                    if (countdown > 0) {
                        countdown--;
                        table.countdown = countdown;
                    }
                    return table;
                }
            }
        }
        // A rebuilt table inherits minWidth and the once-decremented countdown from the old one.
        PointTable result = new PointTable();
        CurvePoint[] points;
        CurvePoint[] negated;
        CurvePoint doubled;
        if (table != null) {
            int countdown = table.countdown;
            if (countdown > 0) {
                countdown--;
                table.countdown = countdown;
            }
            result.countdown = countdown;
            result.minWidth = table.minWidth;
            points = table.points;
            negated = table.negatedPoints;
            doubled = table.doubled;
        } else {
            doubled = null;
            points = null;
            negated = null;
        }
        // The inherited minWidth can raise the width above the requested one, but 16 remains the
        // cap.
        int newWidth = Math.min(16, Math.max(result.minWidth, width));
        int count = 1 << newWidth - 2;
        int negatedIndex = 0;
        int existingCount;
        if (points == null) {
            points = FieldElement.EMPTY_POINTS;
            existingCount = 0;
        } else {
            existingCount = points.length;
        }
        if (existingCount < count) {
            CurvePoint[] grown = new CurvePoint[count];
            // Existing points are copied first, so only indices from existingCount upward are
            // computed.
            System.arraycopy(points, 0, grown, 0, points.length);
            if (count == 1) {
                // A one-entry table holds just the normalized base point.
                grown[0] = ((CurvePoint) this.primary).normalize();
            } else {
                int next;
                if (existingCount == 0) {
                    grown[0] = (CurvePoint) this.primary;
                    next = 1;
                } else {
                    next = existingCount;
                }
                if (count == 2) {
                    // With two entries the second is 3P, computed directly without going through
                    // 2P.
                    grown[1] = ((CurvePoint) this.primary).threeTimes();
                } else {
                    CurvePoint last = grown[next - 1];
                    CurvePoint step;
                    if (doubled == null) {
                        // 2P is computed only once and kept in the table, so later growth reuses
                        // it.
                        doubled = grown[0].twice();
                        // For prime fields of at least 64 bits in coordinate systems 2, 3 or 4,
                        // the step is an affine copy of 2P. The running point is scaled by Z² on x
                        // and Z³ on y of 2P so the additions stay consistent, and that Z is passed
                        // to normalizeAll as iso.
                        if (!doubled.isInfinity() && FieldElement.isPrimeField(((CurveParams) this.secondary).field) && ((CurveParams) this.secondary).getFieldSize() >= 64) {
                            int coordinateSystem = ((CurveParams) this.secondary).coordinateSystem;
                            if (coordinateSystem == 2 || coordinateSystem == 3 || coordinateSystem == 4) {
                                iso = doubled.getZ();
                                step = ((CurveParams) this.secondary).createPoint(doubled.xCoord.toBigInteger(), doubled.getYCoord().toBigInteger());
                                FieldElement isoSquared = iso.square();
                                FieldElement isoCubed = isoSquared.multiply(iso);
                                last = last.scaleX(isoSquared).scaleY(isoCubed);
                                // Entry 0 is replaced by its scaled form only when this call
                                // created it; points from an earlier table stay as they were.
                                if (existingCount == 0) {
                                    grown[0] = last;
                                }
                            } else {
                                step = doubled;
                            }
                        } else {
                            step = doubled;
                        }
                    } else {
                        step = doubled;
                    }
                    // Each pass adds 2P to the previous entry; for width 4 the four entries become
                    // P, 3P, 5P, 7P.
                    for (; next < count; next++) {
                        last = last.add(step);
                        grown[next] = last;
                    }
                }
                ((CurveParams) this.secondary).normalizeAll(grown, existingCount, count - existingCount, iso);
            }
            points = grown;
        }
        // Negations are extended the same way: old entries are kept and only indices from the old
        // length up to count are filled.
        if (negated == null) {
            negated = new CurvePoint[count];
        } else {
            negatedIndex = negated.length;
            if (negatedIndex < count) {
                CurvePoint[] grown = new CurvePoint[count];
                System.arraycopy(negated, 0, grown, 0, negated.length);
                negated = grown;
            }
        }
        // For a fresh array negatedIndex is still 0, so every entry gets negated; an old array at
        // least count long skips the loop.
        for (; negatedIndex < count; negatedIndex++) {
            negated[negatedIndex] = points[negatedIndex].negate();
        }
        result.points = points;
        result.negatedPoints = negated;
        result.doubled = doubled;
        result.width = newWidth;
        return result;
    }

    /** Replays the buffered events to the observer; returns true once a terminal event was delivered. */
    public boolean emitTo(EventObserver observer) {
        Object[] chunk = (Object[]) this.primary;
        while (true) {
            int index = 0;
            if (chunk == null) {
                return false;
            }
            // A chunk carries at most four items in slots 0 to 3; a null slot marks the end of
            // data in the last, partly filled chunk.
            for (; index < 4; index++) {
                Object item = chunk[index];
                if (item == null) {
                    break;
                }
                // Completion and error are terminal: replay stops at the first one and the method
                // returns true.
                if (item == Signals.COMPLETE) {
                    observer.onComplete();
                    return true;
                }
                if (item instanceof ErrorSignal) {
                    observer.onError(((ErrorSignal) item).error);
                    return true;
                }
                // Subscription notices go to onSubscribe; every other item is passed to onNext as
                // a value.
                if (item instanceof DisposableNotification) {
                    observer.onSubscribe(((DisposableNotification) item).disposable);
                } else {
                    observer.onNext(item);
                }
            }
            // The last slot of each chunk links to the next chunk
            chunk = (Object[]) chunk[4];
        }
    }

    /**
     * Same as add.
     */
    public void append(Object item) {
        add(item);
    }

    /**
     * Stores the item in the current chunk. When its four data slots are full (number is 4), a new
     * five-slot chunk is linked from slot 4 of the old one and becomes current. For example, the
     * fifth add creates the second chunk, stores the item at its index 0 and leaves number at 1.
     */
    public void add(Object item) {
        int index = this.number;
        if (index == 4) {
            Object[] chunk = new Object[5];
            ((Object[]) this.secondary)[4] = chunk;
            this.secondary = chunk;
            index = 0;
        }
        ((Object[]) this.secondary)[index] = item;
        index++;
        this.number = index;
    }

    /**
     * ImageView role: does nothing when the view has no drawable, and skips the tint step when no
     * tint info was stored.
     */
    public void applyImageTint() {
        ImageView view = (ImageView) this.primary;
        Drawable drawable = view.getDrawable();
        if (drawable != null) {
            G_2.b(drawable);
        }
        if (drawable != null) {
            u0 tintInfo = (u0) this.secondary;
            if (tintInfo != null) {
                r_2.c(drawable, tintInfo, view.getDrawableState());
            }
        }
    }

    /**
     * Channel role entry point: returns a frequency in MHz, or -1 when the reference channel is
     * invalid. When 5 GHz is supported and the request type is non-zero, it stores the current
     * list and a default frequency, then picks a helper by rsdbSupported. An empty list, no 5 GHz
     * support or request type 0 lead to 2.4 GHz selection.
     */
    public int selectBestChannel(ChannelInfo channelInfo, ChannelRequest channelRequest) {
        ChannelSource channelSource = (ChannelSource) this.primary;
        if (isInvalidChannel(channelInfo)) {
            return -1;
        }
        D2dProtocol d2dProtocol = (D2dProtocol) channelSource;
        if (d2dProtocol.is5GHzBandSupported() && channelRequest.type != 0) {
            List channels = d2dProtocol.channels5Ghz;
            // Stored before any helper runs, because the fallback methods read the list back from
            // secondary.
            this.secondary = channels;
            if (channels.isEmpty()) {
                PluginLog.debug("ChannelCalculator", "getBestP2pFrequency", "Available 5ghz list is empty");
                return selectDefaultChannel(channelInfo);
            }
            // The default is 5745 when that channel is available, else 5220, else the first listed
            // frequency.
            this.number = d2dProtocol.channel5745Available ? 5745 : d2dProtocol.channel5220Available ? 5220 : ((Integer) ((List) this.secondary).get(0)).intValue();
            if (d2dProtocol.rsdbSupported) {
                return selectFromPreferredList(channelInfo, channelRequest);
            }
            return selectFromPreferredListOrFallback(channelInfo, channelRequest);
        }
        return selectDefaultChannel(channelInfo);
    }

    /**
     * Prefers the station's own frequency when it lies in 2.4 GHz, then the reference channel when
     * it is in band 1, and otherwise 2437 (channel 6).
     */
    public int selectDefaultChannel(ChannelInfo channelInfo) {
        D2dProtocol d2dProtocol = (D2dProtocol) this.primary;
        if (is24GhzFreq(d2dProtocol.getStaFrequency())) {
            return d2dProtocol.getStaFrequency();
        }
        if (channelInfo.band == 1) {
            return channelToFreq24(channelInfo.channel);
        }
        return 2437;
    }

    /**
     * For apMode 1 or 2 this is selectDefaultChannel. For other modes the station frequency is
     * kept only below 2467 MHz (channels 1 to 11), so a station on 2472 falls through to the
     * reference channel or 2437.
     */
    public int selectChannelForMode(ChannelInfo channelInfo, int apMode) {
        int staFrequency = ((D2dProtocol) this.primary).getStaFrequency();
        if (apMode != 1 && apMode != 2) {
            if (is24GhzFreq(staFrequency) && staFrequency < 2467) {
                return staFrequency;
            }
            if (channelInfo.band == 1) {
                return channelToFreq24(channelInfo.channel);
            }
            return 2437;
        }
        return selectDefaultChannel(channelInfo);
    }

    /**
     * Used when the station frequency is not in the 5 GHz list; the result depends on the
     * station's band and the reference channel's band. A band-0 reference gives the stored
     * default. A band-1 reference gives the default for strict requests and its own 2.4 GHz
     * frequency otherwise. Other bands give -1 unless listed below.
     */
    public int selectFallbackChannel(ChannelInfo channelInfo, ChannelRequest channelRequest, int frequency) {
        int channel = channelInfo.channel;
        int band = channelInfo.band;
        // From 5000 MHz up, the 6 GHz branch and the 5 GHz branch below give the same results. A
        // listed band-2 reference keeps its 5 GHz frequency, an unlisted one or a band-3 reference
        // gives 2437.
        if (frequency >= 5935) {
            if (band == 0) {
                return this.number;
            }
            if (band == 1) {
                if (channelRequest.isStrict()) {
                    return this.number;
                }
                return channelToFreq24(channel);
            }
            if (band == 2) {
                int freq5 = channelToFreq5(channel);
                if (!((List) this.secondary).contains(freq5)) {
                    return 2437;
                }
                return freq5;
            }
            if (band == 3) {
                return 2437;
            }
        } else {
            // Below 5000 MHz, both sides of the 2412 test return the same values. A band-2
            // reference whose frequency is listed is used (channel 36 in the list gives 5180);
            // anything else gets the stored default.
            if (frequency < 5000) {
                if (frequency >= 2412) {
                    if (band == 2) {
                        int freq5 = channelToFreq5(channel);
                        if (!((List) this.secondary).contains(freq5)) {
                            return this.number;
                        }
                        return freq5;
                    }
                    return this.number;
                }
                if (band == 2) {
                    int freq5 = channelToFreq5(channel);
                    if (!((List) this.secondary).contains(freq5)) {
                        return this.number;
                    }
                    return freq5;
                }
                return this.number;
            }
            if (band == 0) {
                return this.number;
            }
            if (band == 1) {
                if (channelRequest.isStrict()) {
                    return this.number;
                }
                return channelToFreq24(channel);
            }
            if (band == 2) {
                int freq5 = channelToFreq5(channel);
                if (!((List) this.secondary).contains(freq5)) {
                    return 2437;
                }
                return freq5;
            }
            if (band == 3) {
                return 2437;
            }
        }
        return -1;
    }

    /**
     * Keeps the station frequency when the 5 GHz list contains it; otherwise delegates to
     * selectFallbackChannel.
     */
    public int selectFromPreferredList(ChannelInfo channelInfo, ChannelRequest channelRequest) {
        int staFrequency = ((D2dProtocol) this.primary).getStaFrequency();
        if (((List) this.secondary).contains(staFrequency)) {
            return staFrequency;
        }
        return selectFallbackChannel(channelInfo, channelRequest, staFrequency);
    }

    /**
     * Like selectFromPreferredList, but the station frequency must also lie in the low (5160 to
     * 5240) or high (5745 to 5825) sub-band chosen by the flag.
     */
    public int selectPreferredBand(ChannelInfo channelInfo, ChannelRequest channelRequest, boolean is5GhzLowBand) {
        int staFrequency = ((D2dProtocol) this.primary).getStaFrequency();
        if ((is5GhzLowBand ? is5GhzLowBand(staFrequency) : is5GhzHighBand(staFrequency)) && ((List) this.secondary).contains(staFrequency)) {
            return staFrequency;
        }
        return selectFallbackChannel(channelInfo, channelRequest, staFrequency);
    }

    /**
     * Variant of selectFallbackChannel, reached through the helpers used when rsdbSupported is
     * false. With the station on 5 or 6 GHz, an unlisted band-2 reference or a band-3 reference
     * gets the stored default for non-strict requests and 2437 for strict ones.
     */
    public int selectWithinBandFallback(ChannelInfo channelInfo, ChannelRequest channelRequest, int frequency) {
        int channel = channelInfo.channel;
        int band = channelInfo.band;
        if (frequency >= 5935) {
            if (band == 0) {
                return this.number;
            }
            if (band == 1) {
                if (channelRequest.isStrict()) {
                    return this.number;
                }
                return channelToFreq24(channel);
            }
            if (band != 2) {
                if (band != 3) {
                    return -1;
                }
                if (!channelRequest.isStrict()) {
                    return this.number;
                }
            } else {
                int freq5 = channelToFreq5(channel);
                if (((List) this.secondary).contains(freq5)) {
                    return freq5;
                }
                if (!channelRequest.isStrict()) {
                    return this.number;
                }
            }
        } else {
            if (frequency < 5000) {
                // Station on 2.4 GHz: a band-0 reference or a strict band-1 reference gives the
                // default, and a listed band-2 reference gives its 5 GHz frequency. Non-strict
                // band 1, band 3 or an unlisted band 2 keep the station frequency, and unknown
                // bands give -1. For example, station 2412 with channel 40 unlisted gives 2412.
                if (frequency >= 2412) {
                    if (band != 0) {
                        if (band != 1) {
                            if (band != 2) {
                                if (band != 3) {
                                    return -1;
                                }
                            } else {
                                int freq5 = channelToFreq5(channel);
                                if (((List) this.secondary).contains(freq5)) {
                                    return freq5;
                                }
                            }
                        } else if (channelRequest.isStrict()) {
                            return this.number;
                        }
                        return frequency;
                    }
                    return this.number;
                }
                if (band == 2) {
                    int freq5 = channelToFreq5(channel);
                    if (!((List) this.secondary).contains(freq5)) {
                        return this.number;
                    }
                    return freq5;
                }
                return this.number;
            }
            // Between 5000 and 5934 MHz the rules match the 6 GHz branch, except that an unknown
            // band gives the stored default instead of -1.
            if (band == 0) {
                return this.number;
            }
            if (band == 1) {
                if (channelRequest.isStrict()) {
                    return this.number;
                }
                return channelToFreq24(channel);
            }
            if (band != 2) {
                if (band != 3) {
                    return this.number;
                }
                if (!channelRequest.isStrict()) {
                    return this.number;
                }
            } else {
                int freq5 = channelToFreq5(channel);
                if (((List) this.secondary).contains(freq5)) {
                    return freq5;
                }
                if (!channelRequest.isStrict()) {
                    return this.number;
                }
            }
        }
        // Reached only by strict requests whose reference is an unlisted band-2 channel or a
        // band-3 channel while the station is on 5 GHz or higher.
        return 2437;
    }

    /**
     * Keeps the station frequency when it is listed; otherwise uses selectWithinBandFallback.
     */
    public int selectFromPreferredListOrFallback(ChannelInfo channelInfo, ChannelRequest channelRequest) {
        int staFrequency = ((D2dProtocol) this.primary).getStaFrequency();
        if (((List) this.secondary).contains(staFrequency)) {
            return staFrequency;
        }
        return selectWithinBandFallback(channelInfo, channelRequest, staFrequency);
    }

    /**
     * Sub-band-restricted form of selectFromPreferredListOrFallback, with the same low and high
     * ranges as selectPreferredBand.
     */
    public int selectPreferredBandOrFallback(ChannelInfo channelInfo, ChannelRequest channelRequest, boolean is5GhzLowBand) {
        int staFrequency = ((D2dProtocol) this.primary).getStaFrequency();
        if ((is5GhzLowBand ? is5GhzLowBand(staFrequency) : is5GhzHighBand(staFrequency)) && ((List) this.secondary).contains(staFrequency)) {
            return staFrequency;
        }
        return selectWithinBandFallback(channelInfo, channelRequest, staFrequency);
    }

    /**
     * BER role: decodes one object whose first identifier byte the caller has already read. Tag
     * number and length follow; a negative length means indefinite length, and contents are then
     * read through a child selector over an IndefiniteLengthStream. Definite lengths get a bounded
     * DefiniteLengthStream. Universal tag numbers 3, 4, 8, 16 and 17 map to wrapper types, and any
     * other constructed universal tag throws BerException.
     */
    public BerObject readBerObject(int tagValue) throws IOException {
        byte[][] buffers = (byte[][]) this.secondary;
        int limit = this.number;
        BerInputStream berInputStream = (BerInputStream) this.primary;
        boolean isIndefiniteInput = berInputStream instanceof IndefiniteLengthStream;
        boolean isExplicit = false;
        if (isIndefiniteInput) {
            IndefiniteLengthStream indefiniteInput = (IndefiniteLengthStream) berInputStream;
            indefiniteInput.eofEnabled = false;
            indefiniteInput.reset();
        }
        int tagNo = BerUtil.readTagNumber(berInputStream, tagValue);
        // The flag passed to readLength is true only for tag numbers 3, 4, 8, 16 and 17.
        int length = BerUtil.readLength(berInputStream, limit, tagNo == 3 || tagNo == 4 || tagNo == 16 || tagNo == 17 || tagNo == 8);
        if (length < 0) {
            // 0x20 is the constructed bit of the identifier byte; a primitive value with
            // indefinite length is rejected.
            if ((tagValue & 0x20) == 0) {
                throw new IOException("indefinite-length primitive encoding encountered");
            }
            IndefiniteLengthStream indefiniteLengthStream = new IndefiniteLengthStream(berInputStream, limit);
            FrequencySelector frequencySelector2 = new FrequencySelector(indefiniteLengthStream, limit, buffers);
            // 0xc0 masks the class bits: 0 universal, 0x40 application, 0x80 context-specific,
            // 0xc0 private. Application becomes TaggedBerA, the other non-universal classes
            // TaggedBerB.
            int tagClass = tagValue & 0xc0;
            if (tagClass != 0) {
                if (64 == tagClass) {
                    return new TaggedBerA(64, tagNo, frequencySelector2);
                }
                return new TaggedBerB(tagClass, tagNo, frequencySelector2);
            }
            if (tagNo != 3) {
                if (tagNo != 4) {
                    if (tagNo != 8) {
                        if (tagNo != 16) {
                            if (tagNo != 17) {
                                throw new BerException("unknown BER object encountered: 0x" + Integer.toHexString(tagNo));
                            }
                            BerPrimitiveWrapper wrapper = new BerPrimitiveWrapper(1);
                            wrapper.parser = frequencySelector2;
                            return wrapper;
                        }
                        BerPrimitiveWrapper wrapper = new BerPrimitiveWrapper(0);
                        wrapper.parser = frequencySelector2;
                        return wrapper;
                    }
                    return new BerPrimitiveWrapper(2, frequencySelector2);
                }
                return new BerOctetWrapper(frequencySelector2);
            }
            return new BerSetWrapper(frequencySelector2);
        }
        DefiniteLengthStream definiteLengthStream = new DefiniteLengthStream(berInputStream, length, limit);
        // 0xe0 covers class and constructed bits, so this branch handles universal primitives
        // only. Tag numbers 8, 16 and 17 are refused here because they must be constructed.
        if ((tagValue & 0xe0) == 0) {
            if (tagNo != 3) {
                if (tagNo != 4) {
                    if (tagNo == 8) {
                        throw new BerException("externals must use constructed encoding (see X.690 8.18)");
                    }
                    if (tagNo == 16) {
                        throw new BerException("sets must use constructed encoding (see X.690 8.11.1/8.12.1)");
                    }
                    if (tagNo == 17) {
                        throw new BerException("sequences must use constructed encoding (see X.690 8.9.1/8.10.1)");
                    }
                    // An IllegalArgumentException from building the primitive is rethrown as
                    // BerException, so callers deal with a single exception type for bad input.
                    try {
                        return BerUtil.createPrimitive(tagNo, definiteLengthStream, buffers);
                    } catch (IllegalArgumentException e) {
                        throw new BerException("corrupted stream detected", e);
                    }
                }
                BerOctetWrapper berOctetWrapper = new BerOctetWrapper();
                berOctetWrapper.flushInternal = definiteLengthStream;
                return berOctetWrapper;
            }
            return new BerSetDefinite(definiteLengthStream);
        }
        // Constructed definite-length contents are parsed by a child selector bounded by the child
        // stream's own limit, sharing the same buffers.
        FrequencySelector frequencySelector = new FrequencySelector(definiteLengthStream, definiteLengthStream.limit, buffers);
        int tagClass = tagValue & 0xc0;
        if (tagClass != 0) {
            // For non-universal classes the constructed bit marks explicit tagging, where the
            // contents hold a complete nested encoding.
            if ((tagValue & 0x20) != 0) {
                isExplicit = true;
            }
            // Application class is built at once through createTaggedObject; other classes get a
            // BerTaggedIndefinite holding the child selector.
            if (64 == tagClass) {
                return (BerTaggedWrapper) frequencySelector.createTaggedObject(tagClass, tagNo, isExplicit);
            }
            return new BerTaggedIndefinite(tagClass, tagNo, isExplicit, frequencySelector);
        }
        if (tagNo != 3) {
            if (tagNo != 4) {
                if (tagNo != 8) {
                    if (tagNo != 16) {
                        if (tagNo != 17) {
                            throw new BerException("unknown DL object encountered: 0x" + Integer.toHexString(tagNo));
                        }
                        BerPrimitiveWrapper wrapper = new BerPrimitiveWrapper(4);
                        wrapper.parser = frequencySelector;
                        return wrapper;
                    }
                    BerPrimitiveWrapper wrapper = new BerPrimitiveWrapper(3);
                    wrapper.parser = frequencySelector;
                    return wrapper;
                }
                return new BerPrimitiveWrapper(2, frequencySelector);
            }
            return new BerOctetWrapper(frequencySelector);
        }
        return new BerSetWrapper(frequencySelector);
    }

    /**
     * Channel role: reads bit 1 of the channel value as a 5220 flag and bit 0 as a 5745 flag. The
     * result is true only when both match the protocol's availability flags; value 3 requires both
     * channels available, value 0 requires neither.
     */
    public boolean isCompatible(ChannelInfo channelInfo) {
        int channel = channelInfo.channel;
        boolean z = (channel & 2) == 2;
        D2dProtocol d2dProtocol = (D2dProtocol) this.primary;
        return z == d2dProtocol.channel5220Available && ((channel & 1) == 1) == d2dProtocol.channel5745Available;
    }

    /**
     * ImageView role: reads the view's styled attributes. Attribute index 1 supplies a drawable
     * resource id (-1 meaning none) only when the view has no drawable, index 2 a tint list and
     * index 3 a tint mode.
     */
    public void loadFromAttributes(int defStyleAttr) {
        ImageView view = (ImageView) this.primary;
        Context context = view.getContext();
        int[] attrs = Styleables.IMAGE_VIEW;
        StyledAttributes attributes = StyledAttributes.obtain(context, null, attrs, defStyleAttr);
        TypedArray array = (TypedArray) attributes.array;
        Context viewContext = view.getContext();
        TypedArray savedArray = (TypedArray) attributes.array;
        TimingTrace trace = TraceRegistry.instance;
        // Attribute data is saved on the view before any value is applied.
        ViewHelper.saveAttributeData(view, viewContext, attrs, null, savedArray, defStyleAttr, 0);
        try {
            Drawable drawable = view.getDrawable();
            if (drawable == null) {
                int resourceId = array.getResourceId(1, -1);
                if (resourceId != -1) {
                    drawable = ResourceLoader.getDrawable(view.getContext(), resourceId);
                    if (drawable != null) {
                        view.setImageDrawable(drawable);
                    }
                }
            }
            if (drawable != null) {
                G_2.b(drawable);
            }
            if (array.hasValue(2)) {
                view.setImageTintList(attributes.getColorStateList(2));
            }
            if (array.hasValue(3)) {
                view.setImageTintMode(G_2.c(array.getInt(3, -1), null));
            }
        } finally {
            // Recycled in finally, so the attributes are released even when loading throws.
            attributes.recycle();
        }
    }

    /**
     * Implicit tagging keeps the raw content bytes unparsed; explicit tagging first parses every
     * nested object through readAllContents. Only application class (64) gets the extra
     * BerTaggedWrapper.
     */
    public BerTaggedBase createTaggedObject(int tagClass, int tagNo, boolean isExplicit) throws IOException {
        if (!isExplicit) {
            // Needs primary to be a DefiniteLengthStream; readBerObject calls this only on a
            // selector built over one.
            byte[] contents = ((DefiniteLengthStream) (BerInputStream) this.primary).toByteArray();
            BerTagged berTagged = new BerTagged(4, tagClass, tagNo, new BerByteSource(contents), 2);
            if (tagClass != 64) {
                return berTagged;
            }
            return new BerTaggedWrapper(berTagged);
        }
        return BerTagged.create(tagClass, tagNo, readAllContents());
    }

    /**
     * Reads every nested object. Exactly one becomes a single-element tagged object, none gives
     * the empty source, and two or more a source over the vector; application class is wrapped in
     * BerTaggedOuter.
     */
    public BerTaggedBase readTaggedObject(int tagClass, int tagNo) throws IOException {
        BerVector contents = readAllContents();
        int size = contents.size;
        BerTagged berTagged;
        if (size == 1) {
            BerObject element = contents.get(0);
            berTagged = new BerTagged(3, tagClass, tagNo, element, 0);
        } else {
            BerSource empty = BerEmpty.EMPTY;
            BerSource berSource = size < 1 ? BerEmpty.EMPTY : new BerSource(contents);
            berTagged = new BerTagged(4, tagClass, tagNo, berSource, 0);
        }
        if (tagClass != 64) {
            return berTagged;
        }
        return new BerTaggedOuter(berTagged, 0);
    }

    /**
     * Returns null at end of stream; otherwise decodes the object started by the byte just read.
     */
    public BerObject readObject() throws IOException {
        int read = ((BerInputStream) this.primary).read();
        if (read < 0) {
            return null;
        }
        return readBerObject(read);
    }

    /**
     * BER role: limit bounds the lengths read from the stream, and buffers is passed on to every
     * child selector.
     */
    public FrequencySelector(BerInputStream berInputStream, int limit, byte[][] buffers) {
        this.primary = berInputStream;
        this.number = limit;
        this.secondary = buffers;
    }

    /**
     * Channel role: starts with 5745 as the default and the protocol's current 5 GHz list;
     * selectBestChannel may replace both.
     */
    public FrequencySelector(D2dProtocol d2dProtocol) {
        this.number = 5745;
        this.primary = d2dProtocol;
        this.secondary = d2dProtocol.channels5Ghz;
    }

    /**
     * Event-buffer role: head and current chunk are the same five-slot array, and number starts at
     * 0.
     */
    public FrequencySelector() {
        this.secondary = this.primary = new Object[5];
    }

    /**
     * ImageView role: the tint info in secondary starts null, so applyImageTint skips tinting
     * until it is set.
     */
    public FrequencySelector(ImageView imageView) {
        this.number = 0;
        this.primary = imageView;
    }

    /**
     * Leaves every field at its default; the argument is ignored.
     */
    public FrequencySelector(int ignored) {
    }
}
