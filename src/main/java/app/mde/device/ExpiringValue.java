package app.mde.device;

import java.io.Serializable;

import app.device4.PrivacyMask;
import app.util.AppLog;
import app.util.StringUtil;
import app.text.StringUtils;

/// A keyed value with a retention duration. The stored value is accessible
/// only while `now <= expiresAt`; once that deadline passes, getters return
/// `null` and the caller may refresh by calling [set].
public final class ExpiringValue {
    public final String key;
    public Object value;
    public long expiresAt;
    public final long durationMillis;
    public Throwable error;

    /**
     * The key only tags log lines, e.g. tag "x" gives "ExpiryItem(x)".
     */
    public ExpiringValue(String tag, long durationMillis) {
        this.key = StringUtils.concat("ExpiryItem(", tag, ")");
        this.durationMillis = durationMillis;
    }

    public Object get(long now) {
        // An expiresAt of 0 means never set. The value is still returned when now equals
        // expiresAt.
        if (expiresAt == 0 || now > expiresAt) {
            return null;
        } else {
            return value;
        }
    }

    public void set(Serializable value, long now) {
        this.value = value;
        // Every set restarts the deadline, even for null, e.g. now 1000 with duration 500 gives
        // 1500.
        expiresAt = now + durationMillis;

        // Only strings and byte arrays are printed, masked. Other values log just the expiry.
        if (value != null) {
            StringBuilder tag = new StringBuilder();
            Object current = this.value;
            if (current instanceof String) {
                tag.append(PrivacyMask.maskDeviceId((String) current));
            } else if (current instanceof byte[]) {
                tag.append(PrivacyMask.maskDeviceId(StringUtil.toHex((byte[]) current)));
            }
            tag.append(", expiry=").append(expiresAt).append(" (duration ").append(durationMillis).append(")");
            AppLog.info(key, "set", tag.toString());
        }
    }
}
