/* Stand-in for HMS IAP's entry point (Huawei Mobile Services, not served). */
package com.huawei.hms.iap;

import android.content.Context;

public final class Iap {
    private Iap() {
    }

    public static IapClient getIapClient(Context context) {
        return new IapClient(context);
    }
}
