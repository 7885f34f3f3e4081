/*
 * Rebuilds MdxDeviceParcelable objects from a parcel and makes arrays of that type; the kind
 * passed in is stored, yet neither method reads it, so every instance creates the same type.
 */
package androidx.databinding;

import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.android.sdk.mdx.kit.discovery.MdxDeviceParcelable;

/** Parcel creator by kind; kind 6 (the only one made) reads MdxDeviceParcelable. */
public final class a_2 implements Parcelable.Creator {
    public final int kind;

    public a_2(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return new MdxDeviceParcelable(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return new MdxDeviceParcelable[size];
    }
}
