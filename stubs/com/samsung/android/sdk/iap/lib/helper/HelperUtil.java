/* Stand-in for the Samsung In-App Purchase SDK, a billing service that is not rebuilt. */
package com.samsung.android.sdk.iap.lib.helper;

import android.content.Context;
import android.content.pm.PackageManager;

public final class HelperUtil {
    /** The Galaxy Store app that serves the payments. */
    public static final String STORE_PACKAGE = "com.sec.android.app.samsungapps";

    private HelperUtil() {
    }

    /** 0 when the store app is installed, else the SDK's "not installed" code. */
    public static int checkAppsPackage(Context context) {
        try {
            context.getPackageManager().getPackageInfo(STORE_PACKAGE, 0);
            return 0;
        } catch (PackageManager.NameNotFoundException e) {
            return 2;
        }
    }
}
