package usd;

import usdconfig.UsdBand;

/** The fields of one USD private command. */
public final class UsdCommand {
    public byte majorVersion;
    public byte minorVersion;
    public byte sequence;
    public byte transactionId;
    public UsdBand band;
}
