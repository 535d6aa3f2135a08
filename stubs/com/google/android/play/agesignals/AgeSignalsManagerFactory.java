// Stand-in for Google Play Age Signals (com.google.android.play:age-signals), a Play Store service not on this host.
package com.google.android.play.agesignals;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Tasks;

import java.util.Date;
import java.util.UUID;

/**
 * Answers as Play would from the device: no Play Store app is error -2 (PLAY_STORE_NOT_FOUND); a Play
 * Store without a signed-in account is -1 (API_NOT_AVAILABLE); else the account's age gives the range
 * (0-12, 13-15, 16-17, 18+) and the status (adult verified, minor supervised: approved, pending or denied).
 */
public final class AgeSignalsManagerFactory {
    static final String PLAY_STORE = "com.android.vending";

    /** The Play account signed in on this device; set by whoever plays the device (a test). */
    public static final class Account {
        final int age;
        final Boolean parentApproved;
        final Date approvalDate;

        public Account(int age, Boolean parentApproved, Date approvalDate) {
            this.age = age;
            this.parentApproved = parentApproved;
            this.approvalDate = approvalDate;
        }
    }

    private static volatile Account account;

    private AgeSignalsManagerFactory() {
    }

    public static void signIn(Account signedIn) {
        account = signedIn;
    }

    public static AgeSignalsManager create(final Context context) {
        return request -> {
            try {
                context.getPackageManager().getPackageInfo(PLAY_STORE, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return Tasks.forException(new ApiException(new Status(-2, "Play Store not found")));
            }
            Account current = account;
            if (current == null) {
                return Tasks.forException(new ApiException(new Status(-1, "No Play account")));
            }
            String installId = UUID.nameUUIDFromBytes(context.getPackageName().getBytes()).toString();
            if (current.age >= 18) {
                return Tasks.forResult(new AgeSignalsResult(0, installId, 18, null, null));
            }
            int lower = current.age >= 16 ? 16 : current.age >= 13 ? 13 : 0;
            int upper = current.age >= 16 ? 17 : current.age >= 13 ? 15 : 12;
            int status = current.parentApproved == null ? 2 : current.parentApproved ? 1 : 3;
            return Tasks.forResult(new AgeSignalsResult(status, installId, lower, upper, current.approvalDate));
        };
    }
}
