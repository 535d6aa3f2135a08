// Stand-in for the Galaxy Store's age provider (authority com.sec.android.app.samsungapps.provider.ASAA), not on this host.
package agestores;

import android.os.Bundle;

/** call("getAgeSignalResult") answers the signed-in account's age data; no account is result_code 1. */
public final class SamsungAgeProvider extends StoreProvider {
    public static volatile StoreAccount account;

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        StoreAccount current = account;
        if (!"getAgeSignalResult".equals(method) || current == null) {
            result.putInt("result_code", 1);
            result.putString("result_message", current == null ? "No Samsung account" : "Unknown method " + method);
            return result;
        }
        result.putInt("result_code", 0);
        result.putString("installID", "samsung-" + getContext().getPackageName().hashCode());
        result.putString("userStatus", current.userStatus());
        result.putString("ageLower", String.valueOf(current.ageLower()));
        result.putString("ageUpper", current.ageUpper() != null ? String.valueOf(current.ageUpper()) : "");
        result.putString("mostRecentApprovalDate", current.approvalDate);
        return result;
    }
}
