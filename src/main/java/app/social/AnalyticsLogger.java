/*
 * Turns connection results, connection errors, certificate outcomes and device lists into
 * analytics events, each an AttachAction filled through put2 and sent with sendLog. Shared static
 * helpers turn enum ordinals into short codes, link details into a band label and counts into
 * coarse buckets. Each raw field these methods build ends with servicePrefix.
 */
package app.social;

import android.util.ArrayMap;

import java.util.List;

import app.core.AttachAction;
import app.device.BleDevice;
import app.device4.PrivacyMask;
import app.mde.device.ConnectionRequest;
import app.mde.device.ConnectionSession;
import app.mde.device.ConnectionType;
import app.mde.device.AuthResponseData;
import app.mde.device.PeerInfo;
import app.state.Consumer2;
import app.error.ErrorCode;
import app.text.StringUtils;
import continuity.core.PropertyMap;

/**
 * Builds analytics events through AttachAction. Every entry point returns at once unless
 * debugEnabled.
 */
public final class AnalyticsLogger implements Consumer2 {
    /**
     * Computed once at class load as the first four characters of the decimal form of 1513015,
     * which gives "1513".
     */
    public static final String servicePrefix = String.valueOf(1513015).substring(0, 4);
    /**
     * Read once at class load, so every entry point checks the value PrivacyMask.productShip had
     * at that moment.
     */
    public static final boolean debugEnabled = PrivacyMask.productShip;

    @Override
    public final void logConnectionResult(ConnectionSession session, int errorCode) {
        if (!AnalyticsLogger.debugEnabled) {
            return;
        }

        PeerInfo peer = session.channel;
        if (peer.connectionType != ConnectionType.P2P) {
            return;
        }

        if (!session.authenticated) {
            return;
        }

        // Only authenticated P2P sessions reach this point.
        String tagD = AnalyticsLogger.getTypeCode(peer);
        AuthResponseData status = peer.status;
        int linkState = status.mode;
        // Modes 1 and 3 count as find mode and send MDXK214, and other modes send MDXK213. The
        // fallback label is FIND in find mode and LISTEN otherwise, and it appears only when
        // formatBand gets no positive frequency and a band of 0.
        boolean findMode = linkState == 1 || linkState == 3;
        String linkTypeName = AnalyticsLogger.formatBand(status.frequency, status.band, findMode ? "FIND" : "LISTEN");
        // Example: errorCode 7, label 5G and type code W give "7,5G,W,1513".
        String rawMsg = errorCode + "," + linkTypeName + "," + tagD + "," + AnalyticsLogger.servicePrefix;
        if (!findMode) {
            AttachAction taskHolder = new AttachAction("MDXK213", "300");
            taskHolder.put2("ErrorCode", String.valueOf(errorCode));
            taskHolder.put2("cfg", linkTypeName);
            taskHolder.put2("raw", rawMsg);
            taskHolder.sendLog();
            return;
        }
        AttachAction taskHolder2 = new AttachAction("MDXK214", "300");
        taskHolder2.put2("ErrorCode", String.valueOf(errorCode));
        taskHolder2.put2("cfg", linkTypeName);
        taskHolder2.put2("raw", rawMsg);
        taskHolder2.sendLog();
    }

    @Override
    public final void logConnectionError(ConnectionRequest request, int errorCode) {
        if (!AnalyticsLogger.debugEnabled) {
            return;
        }

        // Code 408 is dropped before any event is built.
        if (errorCode == 408) {
            return;
        }

        PeerInfo channel = request.channel;
        String connectionTypeName = channel.connectionType.name();
        String tagD = AnalyticsLogger.getTypeCode(channel);
        String srcName = AnalyticsLogger.getSourceName(request);

        StringBuilder sb = new StringBuilder();
        // Layout is type name, type code, source name, S_OFF when discovered is true or S_ON
        // otherwise, then servicePrefix, for example "P2P,A,MY,S_ON,1513".
        sb.append(connectionTypeName).append(",").append(tagD).append(",").append(srcName)
                .append(",").append(channel.discovered ? "S_OFF" : "S_ON").append(",")
                .append(AnalyticsLogger.servicePrefix);
        String rawInfo = sb.toString();

        // A LAN channel whose code maps to a 4xx ErrorCode sends only MDXK210 and returns. Other
        // LAN codes fall through to the general events below.
        if (channel.isLan()) {
            ErrorCode lanError = ErrorCode.fromCode(errorCode);
            if (lanError.code / 100 == 4) {
                AttachAction taskHolder = new AttachAction("MDXK210", "999");
                taskHolder.put2("ConnectionType", connectionTypeName);
                taskHolder.put2("category", srcName);
                taskHolder.put2("ErrorCode", String.valueOf(errorCode));
                taskHolder.put2("raw", errorCode + "," + rawInfo);
                taskHolder.sendLog();
                return;
            }
        }

        // Sent for every error that was not skipped and did not take the LAN 4xx exit. det is
        // written into the secondary map directly rather than through put2.
        AttachAction qsHolder = new AttachAction("MDXK201", "999");
        ((ArrayMap) qsHolder.secondary).put("det", connectionTypeName);
        qsHolder.put2("category", srcName);
        qsHolder.put2("caller info", "QuickShare");
        qsHolder.put2("raw", rawInfo);
        qsHolder.sendLog();

        // isLanTransfer stays true for errorCode 0, and for a nonzero code when lanTransfer is
        // nonzero and the code is not 204. Example: code 500 with lanTransfer 2 is true and sends
        // MDXK204, while code 500 with lanTransfer 0, or code 204, is false and sends MDXK205.
        int lanTransferInfo = channel.lanTransfer;
        boolean isLanTransfer = true;
        if (errorCode != 0 && (lanTransferInfo == 0 || errorCode == 204)) {
            isLanTransfer = false;
        }

        String initEvent = "MDXK204";
        if (!isLanTransfer) {
            initEvent = "MDXK205";
        }

        AttachAction taskHolder = new AttachAction(initEvent, "999");
        taskHolder.put2("ConnectionType", connectionTypeName);
        taskHolder.put2("category", srcName);
        // Success events get raw_lan only when lanTransfer is nonzero. Failure events prefix raw
        // with the code and add ErrorCode.
        if (isLanTransfer) {
            taskHolder.put2("raw", rawInfo);
            if (lanTransferInfo != 0) {
                taskHolder.put2("raw_lan", errorCode + "," + lanTransferInfo + "," + connectionTypeName + "," +
                        tagD + "," + AnalyticsLogger.servicePrefix);
            }
        } else {
            taskHolder.put2("raw", errorCode + "," + rawInfo);
            taskHolder.put2("ErrorCode", String.valueOf(errorCode));
        }

        taskHolder.sendLog();
        // The link-level event follows only for authenticated P2P requests.
        if (channel.connectionType != ConnectionType.P2P || !request.authenticated) {
            return;
        }

        AuthResponseData status = channel.status;
        int linkState = status.mode;
        int trx = status.frequency;
        boolean listenMode = false;
        // Modes 1 and 3 set listenMode and send MDXK211, and other modes send MDXK212. Mode 3
        // reports the raw frequency as is, even 0, and skips formatBand.
        if (linkState == 3 || linkState == 1) {
            listenMode = true;
        }
        String linkTypeName;
        if (linkState == 3) {
            linkTypeName = String.valueOf(trx);
        } else {
            linkTypeName = AnalyticsLogger.formatBand(trx, status.band, listenMode ? "LISTEN" : "FIND");
        }
        // Same layout as the result event: code, band label, type code, servicePrefix.
        String rawInfo2 = StringUtils.appendAndBuild(
                new StringBuilder().append(errorCode).append(",").append(linkTypeName).append(",").append(tagD),
                ",", AnalyticsLogger.servicePrefix);
        String initEvent2 = "MDXK211";
        if (!listenMode) {
            initEvent2 = "MDXK212";
        }

        AttachAction taskHolder2 = new AttachAction(initEvent2, "200");
        taskHolder2.put2("ErrorCode", String.valueOf(errorCode));
        taskHolder2.put2("cfg", linkTypeName);
        taskHolder2.put2("raw", rawInfo2);
        taskHolder2.sendLog();
    }

    @Override
    public final void logCertificate(ConnectionRequest request, String certInfo, int errorCode) {
        if (!AnalyticsLogger.debugEnabled) {
            return;
        }

        // certInfo must split into exactly two fields, channel then cert. For example "a,b,c" or
        // "a" logs nothing, and a null certInfo throws here.
        String[] parts = certInfo.split(",");
        if (parts.length != 2) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(certInfo).append(",")
                .append(request.channel.connectionType.name()).append(",")
                .append(AnalyticsLogger.getTypeCode(request.channel)).append(",")
                .append(AnalyticsLogger.getSourceName(request)).append(",")
                .append(AnalyticsLogger.servicePrefix);
        String rawInfo = sb.toString();

        // errorCode 0 sends MDXK215. Any other code sends MDXK216 with the code prefixed to raw.
        if (errorCode == 0) {
            AttachAction taskHolder = new AttachAction("MDXK215", "200");
            taskHolder.put2("channel", parts[0]);
            taskHolder.put2("cert", parts[1]);
            taskHolder.put2("raw", rawInfo);
            taskHolder.sendLog();
            return;
        }

        AttachAction taskHolder2 = new AttachAction("MDXK216", "200");
        taskHolder2.put2("channel", parts[0]);
        taskHolder2.put2("cert", parts[1]);
        taskHolder2.put2("raw", errorCode + "," + rawInfo);
        taskHolder2.sendLog();
    }

    @Override
    public final void logSummary(List list) {
        if (!AnalyticsLogger.debugEnabled) {
            return;
        }

        // The cast to a list of BleDevice is unchecked, so an element of another type throws
        // ClassCastException inside the loop.
        int totalCnt = list.size();
        int myDevCnt = 0;
        int famDevCnt = 0;
        int bdyDevCnt = 0;
        int conDevCnt = 0;
        int unkDevCnt = 0;
        int bleDevCnt = 0;
        int netDevCnt = 0;
        int sensorDevCnt = 0;
        for (BleDevice device : (List<BleDevice>) list) {
            // Identity types are counted by ordinal. Ordinal 0 and any ordinal above 5 count only
            // toward the total.
            switch (device.identity.type.ordinal()) {
                case 1:
                    unkDevCnt++;
                    break;
                case 2:
                    myDevCnt++;
                    break;
                case 3:
                    bdyDevCnt++;
                    break;
                case 4:
                    conDevCnt++;
                    break;
                case 5:
                    famDevCnt++;
                    break;
            }

            // Transport counts are independent of the identity counts and of each other, so one
            // device can add to the BLE, LAN and aware counts at once.
            if (!device.rawAddress.isEmpty()) {
                bleDevCnt++;
            }

            if (device.nsdLinkState.isAvailable()) {
                netDevCnt++;
            }

            if (device.aware) {
                sensorDevCnt++;
            }
        }

        StringBuilder sb = new StringBuilder();
        // Example: 12 devices, 7 with ordinal 2 and the rest with ordinal 0, give
        // "T10+,M5+,F0,B0,C0,U0".
        sb.append("T").append(AnalyticsLogger.bucketCount(totalCnt)).append(",")
                .append("M").append(AnalyticsLogger.bucketCount(myDevCnt)).append(",")
                .append("F").append(AnalyticsLogger.bucketCount(famDevCnt)).append(",")
                .append("B").append(AnalyticsLogger.bucketCount(bdyDevCnt)).append(",")
                .append("C").append(AnalyticsLogger.bucketCount(conDevCnt)).append(",")
                .append("U").append(AnalyticsLogger.bucketCount(unkDevCnt));
        String devList = sb.toString();

        sb = new StringBuilder();
        sb.append("T").append(AnalyticsLogger.bucketCount(totalCnt)).append(",")
                .append("B").append(AnalyticsLogger.bucketCount(bleDevCnt)).append(",")
                .append("L").append(AnalyticsLogger.bucketCount(netDevCnt)).append(",")
                .append("A").append(AnalyticsLogger.bucketCount(sensorDevCnt));
        String connStat = sb.toString();

        AttachAction taskHolder = new AttachAction("MDXK105", "200");
        PropertyMap pm = (PropertyMap) taskHolder.primary;
        // ev carries the exact total, while cnt carries the bucketed one.
        pm.putProperty("ev", Long.toString(totalCnt));
        taskHolder.put2("cnt", AnalyticsLogger.bucketCount(totalCnt));
        taskHolder.put2("raw_user", devList);
        taskHolder.put2("raw_conn", connStat);
        taskHolder.sendLog();
    }

    /**
     * Counts up to 5, negatives included, come back exact. Higher counts fall into 5-wide buckets
     * labelled by their lower bound, with 6 to 9 as 5+ and anything from 30 up as 30+. Example: 12
     * gives 10+.
     */
    public static String bucketCount(int count) {
        if (count <= 5) {
            return String.valueOf(count);
        }

        if (count < 10) {
            return "5+";
        }

        if (count < 15) {
            return "10+";
        }

        if (count < 20) {
            return "15+";
        }

        if (count < 25) {
            return "20+";
        }

        if (count < 30) {
            return "25+";
        }

        return "30+";
    }

    /**
     * Callers pass status.frequency first and status.band second. A positive first argument wins
     * as its decimal string. Otherwise the second picks 2G, 5G or 6G for 1, 2 or 3, the fallback
     * for 0, and an empty string for anything else. Example: (0, 2, "FIND") gives 5G.
     */
    public static String formatBand(int band, int freq, String fallbackValue) {
        if (band > 0) {
            return String.valueOf(band);
        }

        switch (freq) {
            case 1:
                return "2G";
            case 2:
                return "5G";
            case 3:
                return "6G";
            case 0:
                return fallbackValue;
            default:
        }

        return "";
    }

    /**
     * Maps deviceKind ordinals 0 to 8 to one-letter codes, folding 1 and 2 into A and 3 and 4 into
     * W. An ordinal past 8 throws IncompatibleClassChangeError.
     */
    public static String getTypeCode(PeerInfo channel) {
        switch (channel.deviceKind.ordinal()) {
            case 0:
                return "U";
            case 1:
            case 2:
                return "A";
            case 3:
            case 4:
                return "W";
            case 5:
                return "X";
            case 6:
                return "G";
            case 7:
                return "F";
            case 8:
                return "T";
            default:
                throw new IncompatibleClassChangeError();
        }
    }

    /**
     * Ordinals 0 to 5 of request.device give the label used in category fields. Any other ordinal
     * throws IncompatibleClassChangeError.
     */
    public static String getSourceName(ConnectionRequest request) {
        switch (request.device.ordinal()) {
            case 0:
                return "NA";
            case 1:
                return "UNKNOWN";
            case 2:
                return "MY";
            case 3:
                return "BUDDY";
            case 4:
                return "CONTACT";
            case 5:
                return "FAMILY";
            default:
                throw new IncompatibleClassChangeError();
        }
    }
}
