// Stand-in for Google Play Age Signals (com.google.android.play:age-signals), a Play Store service not on this host.
package com.google.android.play.agesignals;

import java.util.Date;

/** userStatus: 0 verified, 1 supervised, 2 approval pending, 3 approval denied, 4 unknown. */
public final class AgeSignalsResult {
    private final int userStatus;
    private final String installId;
    private final Integer ageLower;
    private final Integer ageUpper;
    private final Date mostRecentApprovalDate;

    AgeSignalsResult(int userStatus, String installId, Integer ageLower, Integer ageUpper, Date mostRecentApprovalDate) {
        this.userStatus = userStatus;
        this.installId = installId;
        this.ageLower = ageLower;
        this.ageUpper = ageUpper;
        this.mostRecentApprovalDate = mostRecentApprovalDate;
    }

    public int userStatus() {
        return userStatus;
    }

    public String installId() {
        return installId;
    }

    public Integer ageLower() {
        return ageLower;
    }

    public Integer ageUpper() {
        return ageUpper;
    }

    public Date mostRecentApprovalDate() {
        return mostRecentApprovalDate;
    }
}
