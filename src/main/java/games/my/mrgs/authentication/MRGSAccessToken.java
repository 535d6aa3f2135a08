package games.my.mrgs.authentication;

import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Travels in bundles (a login result crosses from the login screen to the game as a parcel). */
public interface MRGSAccessToken extends Parcelable {
    @NonNull
    String getSocialId();

    @Nullable
    String getAccessToken();

    @Nullable
    String getTokenSecret();

    /** Seconds since the epoch; 0 when unknown. */
    long getExpirationDate();
}
