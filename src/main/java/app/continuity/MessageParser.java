/*
 * Reads single fields from a Message whose obj is expected to be a Bundle. Each accessor checks
 * obj with instanceof first and otherwise returns a fixed fallback: null, 0x66, 0 or -1. A missing
 * key returns the same fallback, so callers cannot tell a bad message from an absent field. Only
 * getNearbyDevice hands off to BundleParser for deeper parsing.
 */
package app.continuity;

import app.util.ConnectionFilter;
import app.util.ValueMapper;

import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public abstract class MessageParser {
    public static String getBtMac(Message msg) {
        Object o = msg.obj;
        if (!(o instanceof Bundle)) {
            return null;
        }
        return ((Bundle) o).getString("KEY_BT_MAC");
    }

    public static TaggedValue getNearbyDevice(Message msg) {
        Parcelable p;
        Object o = msg.obj;
        // Both obj and the nested parcelable must be Bundles; even then parseNearbyDevice returns
        // null when the nested Bundle has no MAC.
        return (o instanceof Bundle && (p = ((Bundle) o).getParcelable("KEY_CONTINUITY_NEARBY_DEVICE_BUNDLE")) instanceof Bundle) ? BundleParser.parseNearbyDevice((Bundle) p) : null;
    }

    public static int getEvent(Message msg) {
        Object o = msg.obj;
        if (!(o instanceof Bundle)) {
            return 0x66;
        }
        return ((Bundle) o).getInt("KEY_EVENT", 0x66);
    }

    public static byte getMessageId(Message msg) {
        Object o = msg.obj;
        if (!(o instanceof Bundle)) {
            return 0x0;
        }
        return ((Bundle) o).getByte("KEY_MESSAGE_ID", (byte) 0);
    }

    public static int getStatus(Message msg) {
        Object o = msg.obj;
        if (!(o instanceof Bundle)) {
            return -1;
        }
        return ((Bundle) o).getInt("KEY_STATUS", -1);
    }

    public static List getActionStates(Message msg) {
        Object o = msg.obj;
        if (o instanceof Bundle) {
            ArrayList<Parcelable> list = ((Bundle) o).getParcelableArrayList("KEY_THIS_ACTION_STATES");
            if (list != null) {
                // The list passes through ConnectionFilter and then two ValueMapper steps. A
                // missing list gives null, while a list whose items are all filtered out gives an
                // empty list.
                return (List) list.stream().filter(new ConnectionFilter(12)).map(new ValueMapper(11)).map(new ValueMapper(12)).collect(Collectors.toList());
            }
        }
        return null;
    }
}
