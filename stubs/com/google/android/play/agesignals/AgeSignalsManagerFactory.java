// Stand-in for Google Play Age Signals (com.google.android.play:age-signals), a Play Store service not on this host.
package com.google.android.play.agesignals;

import agestores.StoreAccount;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Tasks;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Answers as Play would from the device: no Play Store app is error -2 (PLAY_STORE_NOT_FOUND); a Play
 * Store without a signed-in account is -1 (API_NOT_AVAILABLE); else the account's age range and status.
 */
public final class AgeSignalsManagerFactory {
    static final String PLAY_STORE = "com.android.vending";
    private static final List<String> STATUSES = Arrays.asList(
            "VERIFIED", "SUPERVISED", "SUPERVISED_APPROVAL_PENDING", "SUPERVISED_APPROVAL_DENIED");

    /** The Play account signed in on this device; set by whoever plays the device (a test). */
    public static volatile StoreAccount account;

    private AgeSignalsManagerFactory() {
    }

    public static AgeSignalsManager create(final Context context) {
        return request -> {
            try {
                context.getPackageManager().getPackageInfo(PLAY_STORE, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return Tasks.forException(new ApiException(new Status(-2, "Play Store not found")));
            }
            StoreAccount current = account;
            if (current == null) {
                return Tasks.forException(new ApiException(new Status(-1, "No Play account")));
            }
            String installId = UUID.nameUUIDFromBytes(context.getPackageName().getBytes()).toString();
            Long approved = StoreAccount.epochMillis(current.approvalDate);
            return Tasks.forResult(new AgeSignalsResult(STATUSES.indexOf(current.userStatus()), installId,
                    current.ageLower(), current.ageUpper(), approved != null ? new Date(approved) : null));
        };
    }
}
