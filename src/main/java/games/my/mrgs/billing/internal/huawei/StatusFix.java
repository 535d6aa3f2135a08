/*
 * Wraps a Huawei Status so it can travel as an Intent extra. Writing parcels the inner status;
 * reading rebuilds it with Status's own class loader, so the parcel can find that library class.
 */
package games.my.mrgs.billing.internal.huawei;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.huawei.hms.support.api.client.Status;

/** Carries a purchase intent's status, with the store's payment screen, to the proxy activity. */
public final class StatusFix implements Parcelable {
    private final Status status;

    public StatusFix(@NonNull Status status) {
        this.status = status;
    }

    @NonNull
    public Status getStatus() {
        return status;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents are declared.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The only thing written, so createFromParcel reads just one parcelable back.
        dest.writeParcelable(status, flags);
    }

    public static final Creator<StatusFix> CREATOR = new Creator<StatusFix>() {
        @Override
        public StatusFix createFromParcel(Parcel in) {
            // Reads with the loader of the Status class.
            return new StatusFix(in.readParcelable(Status.class.getClassLoader()));
        }

        @Override
        public StatusFix[] newArray(int size) {
            return new StatusFix[size];
        }
    };
}
