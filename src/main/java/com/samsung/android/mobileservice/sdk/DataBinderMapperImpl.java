/*
 * Adds to NetworkUtil only a static initializer creating an empty SparseIntArray.
 */
package com.samsung.android.mobileservice.sdk;

import app.netutil.NetworkUtil;

import android.util.SparseIntArray;

public class DataBinderMapperImpl extends NetworkUtil {
    static {
        new SparseIntArray(0);
    }
}
