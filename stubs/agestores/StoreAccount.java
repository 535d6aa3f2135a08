// Stand-in for a store app's signed-in account (Galaxy Store, Amazon Appstore) as their age providers see it;
// the stores are not on this host.
package agestores;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/** Computes what a store tells about its account's age: a range and a legal status. */
public final class StoreAccount {
    public final int age;
    /** For a minor: true approved, false denied, null still pending. */
    public final Boolean parentApproved;
    /** yyyy-MM-dd of the parent's latest approval, or null. */
    public final String approvalDate;

    public StoreAccount(int age, Boolean parentApproved, String approvalDate) {
        this.age = age;
        this.parentApproved = parentApproved;
        this.approvalDate = approvalDate;
    }

    public String userStatus() {
        if (age >= 18) {
            return "VERIFIED";
        }
        return parentApproved == null ? "SUPERVISED_APPROVAL_PENDING" : parentApproved ? "SUPERVISED" : "SUPERVISED_APPROVAL_DENIED";
    }

    public int ageLower() {
        return age >= 18 ? 18 : age >= 16 ? 16 : age >= 13 ? 13 : 0;
    }

    /** Null for adults: the range is open above. */
    public Integer ageUpper() {
        return age >= 18 ? null : age >= 16 ? 17 : age >= 13 ? 15 : 12;
    }

    /** yyyy-MM-dd at UTC midnight as epoch milliseconds; null for null. */
    public static Long epochMillis(String date) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(date).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException(date, e);
        }
    }
}
