// Stand-in for the store's licensing library and its licence server (neither can be had here).
package com.android.vending.licensing;

import android.content.Context;

/**
 * Asks the licence server whether this install is licensed. The stand-in server always refuses,
 * whatever the key, setting or date: every check answers through b().
 */
public class LicenseChecker {
    public LicenseChecker(Context context, ServerManagedPolicy policy, String publicKey) {
    }

    public void checkAccess(LicenseCheckerCallback callback) {
        callback.b();
    }
}
