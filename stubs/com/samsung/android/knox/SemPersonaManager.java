// Stand-in for the phone maker's com.samsung.android.knox.SemPersonaManager. It behaves as a device
// without the secure folder: no user id belongs to one.
package com.samsung.android.knox;

public class SemPersonaManager {
    public static boolean isSecureFolderId(int userId) {
        return false;
    }
}
